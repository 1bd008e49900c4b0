/*
 * The three stages of a load that a Response can report.
 */
package br.com.mibevel.provider.model.viewmodel

enum class Status {
    LOADING,
    SUCCESS,
    ERROR
}
