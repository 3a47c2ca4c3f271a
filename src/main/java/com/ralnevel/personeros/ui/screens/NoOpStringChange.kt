package com.ralnevel.personeros.ui.screens

/** No-op para cambios de texto. */
internal object NoOpStringChange : (String) -> Unit {
    /**
     * Discards every edit, so the bound value never changes.
     */
    override fun invoke(it: String) {}
}
