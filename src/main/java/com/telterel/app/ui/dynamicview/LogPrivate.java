package com.telterel.app.ui.dynamicview;

import com.telterel.app.ui.utils.LogP;

/**
 * Classe di log interna al package.
 * Estende la classe LogP.java.
 *
 */
class LogPrivate extends LogP {

	
	
	/*
 * Costruttore di default della classe.
 */
	LogPrivate(){
	}
}
