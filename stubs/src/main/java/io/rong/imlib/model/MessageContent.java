// Stand-in for the RongCloud message content base (io.rong.imlib.model.MessageContent).
package io.rong.imlib.model;

public abstract class MessageContent {
}
