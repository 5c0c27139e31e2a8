/*
 * Empty class with no fields or behaviour.
 */
package com.alnoren.quizgame.function.idiom.event

class Marker
