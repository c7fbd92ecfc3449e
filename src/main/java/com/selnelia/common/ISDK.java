package com.selnelia.common;

/**
 * The calls that the Unity game makes on its SDK activity.
 */
public interface ISDK {
    void Init();

    void Login();

    void Exit();

    void Pay(String data);

    void PopupDialog(String data);

    void ShieldPush(String isPush);
}
