/*
 * Maps the "midias" key to progressMidias, so each entry parses as a ProgressMidia wrapper rather
 * than a bare Midia. The list starts empty.
 */
package br.tv.horizonte.vod.padrao.android.vo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProgressMidias implements Serializable {

	private static final long serialVersionUID = 7186584754650189812L;
	@SerializedName("midias")
	private ArrayList<ProgressMidia> progressMidias = new ArrayList<ProgressMidia>();

	public ArrayList<ProgressMidia> getProgressMidias() {
		return progressMidias;
	}

}
