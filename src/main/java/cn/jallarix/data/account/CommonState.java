/*
 * Overall account state; AccountManager.getCommonState returns one of these values.
 */
package cn.jallarix.data.account;

public enum CommonState {
    empty,
    disabled,
    offline,
    waiting,
    connecting,
    online;
}
