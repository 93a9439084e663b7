/*
 * Empty EventBus event the application posts once locations finish loading.
 */
package event;

public class DataUpdateEvent {
}
