/*
 * Contract for any type that returns a GetFileInfoUseCase from getOutput.
 */
package app.chat.attachment

import app.chat.document.GetFileInfoUseCase

interface Source {
    fun getOutput(): GetFileInfoUseCase
}
