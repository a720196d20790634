// AgendaDetailNewPostEvent: EventBus event sent when a post is created from an agenda session.
package com.belrovik.oneconference.object.event;

/**
 * Posted on the EventBus after a post is created. It carries the session's auto hashtag, which the
 * agenda details page opens the feed for when it is shown again; "" means nothing to open.
 */
public class AgendaDetailNewPostEvent {

    private String autoTag;

    public AgendaDetailNewPostEvent(String autoTag) {
        this.autoTag = autoTag;
    }

    public String getAutoTag() {
        return autoTag;
    }

    public void setAutoTag(String autoTag) {
        this.autoTag = autoTag;
    }
}
