/*
 * Callback that delivers a status code together with a user-check result.
 */
package com.f.a.a.b.listener;

import com.f.a.a.b.result.CheckUserResult;

public abstract interface ResultCallback
{
        void onResult(int status,CheckUserResult result);
}
