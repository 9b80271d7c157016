/*
 * Empty singleton object with no members or state.
 */
package app.chat.attachment

object SharedHolder
