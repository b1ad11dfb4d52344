/*
 * Adds nothing to AppEntry, so every behavior of this class is inherited unchanged.
 */
package air.com.hfg.door.room.escape.adventure.mystery.level.lock.key.hidden.cage;

import air.com.adobe.appentry.AppEntry;

public class AIRAppEntry extends AppEntry {}
