/*
 * Empty event holder whose nested UnReadCountEvent carries no data.
 */
package cn.edu.evlario.nbc.ui.message;

public class TodoNoticeEvent {
    public static class UnReadCountEvent {

    }
}
