package com.telterel.app;

import com.telterel.app.utils.LogP;

/**
 * Variante di LogP visibile solo all'interno del package.
 */
class LogPrivate extends LogP {}
