package com.telterel.app.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * annotazione per definire i parametri del costruttore
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD,ElementType.CONSTRUCTOR})
public @interface BuilderAnnotation {

	/**
	 * la descrizione di ogni parametro dell'array.
	 * @return  la descrizione di ogni parametro dell'array.
	 */
	String[] descriptions();
	
	/**
	 * il valore di default di ogni parametro del builder come stringa per
	 * ogni tipo di classe. Per quelle primitive come int, float ecc, si può usare
	 * il tipo wrapper int => Integer float => Float ecc
	 * @return il valore di default di ogni parametro del builder
	 */
	String[] defaultValues();
}
