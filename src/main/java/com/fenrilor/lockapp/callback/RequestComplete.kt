/*
 * Receives RequestAPI.post's response body, or the error JSON it builds.
 */
package com.fenrilor.lockapp.callback

interface RequestComplete {
    fun onComplete(res: String?)
}
