package com.f.a.a.b.result;

/**
 * The answer to a check-user call: its rescode and resmsg.
 */
public class CheckUserResult extends BaseResponse {
}
