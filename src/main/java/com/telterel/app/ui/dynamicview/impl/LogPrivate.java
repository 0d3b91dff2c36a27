/*
 * Package-local logger inheriting everything from LogP, adding nothing.
 */
package com.telterel.app.ui.dynamicview.impl;

import com.telterel.app.ui.utils.LogP;

class LogPrivate extends LogP
{

}
