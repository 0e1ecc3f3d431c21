/*
 * Lists the two languages that choose error message texts.
 */
package networking.localization

enum class Locale {
    TR,
    EN
}
