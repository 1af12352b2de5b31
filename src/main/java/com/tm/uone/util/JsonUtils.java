/*
 * Wraps fastjson parsing so that null or empty text, and any parse failure, yield null instead of
 * an exception. The three methods differ only in the target: a class, a list of a class, or a
 * generic TypeReference.
 */
package com.tm.uone.util;

import android.text.TextUtils;

import cn.jiajixin.nuwa.Hack;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.List;

/**
 * Json数据解析工具类
 */
public class JsonUtils
{
    public JsonUtils()
    {
        // 引用热修复框架的 Hack 类
        Class<Hack> hackClass = Hack.class;
    }

    /**
     * 转换单个JSON对象
     */
    public static <T> T parseObject(String text, Class<T> clazz)
    {
        T obj = null;

        if (!TextUtils.isEmpty(text))
        {
            try
            {
                // Exceptions are discarded, so a null result cannot distinguish malformed JSON
                // from empty input.
                obj = JSON.parseObject(text, clazz);
            }
            catch (Exception e)
            {
            }
        }

        return obj;
    }

    /**
     * 转换数组
     */
    public static <T> List<T> parseArray(String text, Class<T> clazz)
    {
        List<T> result = null;

        if (!TextUtils.isEmpty(text))
        {
            try
            {
                result = JSON.parseArray(text, clazz);
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }

    /**
     * 转换复杂JSON对象
     */
    public static <T> T parseObjectByType(String text, TypeReference<T> type)
    {
        T result = null;

        if (!TextUtils.isEmpty(text))
        {
            try
            {
                // A TypeReference keeps generic arguments, such as Map<String, List<Foo>>, that a
                // plain Class cannot express.
                result = JSON.parseObject(text, type);
            }
            catch (Exception e)
            {
            }
        }

        return result;
    }
}
