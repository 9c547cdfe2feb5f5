/*
 * Declares an empty class that carries no fields or behaviour.
 */
package com.dortabex.currency.entity

class EntityNoData
