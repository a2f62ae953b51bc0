/*
 * Result codes for login, visitor, register and game events, each fixed to an integer 1 to 8.
 */
package com.pelvevo.sdk;

public enum RetCode {
    login_succeed(1),
    login_error(2),
    visitor_succeed(3),
    visitor_error(4),
    register_succeed(5),
    register_error(6),
    start_game(7),
    end_error(8),;
    private int code = 0;

    RetCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

}
