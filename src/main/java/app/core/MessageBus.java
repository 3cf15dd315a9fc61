package app.core;

public interface MessageBus {

    void request(int id);

    void addListener(Object owner, DialogEvent event);

    void removeListener(Object owner, DialogEvent event);

    DialogBuilder getResult();

    DialogBuilder request(String event);

    DialogBuilder getPending();
}
