/*
 * Marks a class as a screen model that ScreenModelStore can hold; it adds no members.
 */
package io.github.melmerex.vortex.model

interface ScreenModel
