// Stand-in for the chat SDK's IEmoticonTab: one tab of the emoticon board (the stand-in shows no board).
package io.rong.imkit.emoticon;

public interface IEmoticonTab {
}
