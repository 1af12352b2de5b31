package com.tm.uone.image;

import com.tm.uone.request.PooledAsyncTask;

/**
 * The background task of the image loaders: any parameters in, a bitmap (or nothing) out.
 */
public abstract class BaseAsyncTask extends PooledAsyncTask<Object, Object, Object> {
}
