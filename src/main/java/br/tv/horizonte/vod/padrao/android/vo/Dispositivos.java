/*
 * Holds a device list that starts null when the answer has none.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import java.util.ArrayList;

public class Dispositivos {

	private ArrayList<Dispositivo> dispositivos = null;

}
