/*
 * Abstract base for actions that subclasses carry out through execute().
 */
package com.tm.uone.ordercenter.ui;

public abstract class BaseAction {
    public BaseAction() {
    }

    public abstract void execute();
}
