/*
 * Package-private subclass of LogP that adds nothing; the alerts here log through it.
 */
package com.telterel.app.progressalert.impl;

import com.telterel.app.utils.LogP;

class LogPrivate extends LogP {

}
