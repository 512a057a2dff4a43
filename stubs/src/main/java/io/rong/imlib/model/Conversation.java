// Stand-in for the RongCloud conversation model (io.rong.imlib.model.Conversation): only the type enum is used.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
