package app.cards;

/**
 * Posted on the EventBus when the home screen is opened again, so that Today reloads today's list.
 */
public class RefreshEvent {
}
