package com.dortabex.currency.base

/**
 * Posted on EventBus when the user picks a language; BaseActivity applies it.
 */
class EventChangeLanguage
