/*
 * Holds two mutable tables that map short keys to event identifier strings.
 */
package app.events

object EventIds {
    var primaryEvents: Map<String, String> = mapOf(
        "1" to "10027_29_1",
        "2" to "10027_29_2",
    )

    var secondaryEvents: Map<String, String> = mapOf(
        "3" to "10027_30_3"
    )
}
