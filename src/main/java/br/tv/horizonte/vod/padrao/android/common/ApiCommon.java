/*
 * Static helpers that map API field values to display resources and labels, and read app
 * identifiers from resources and the package manager. The natureza methods share one set of cases
 * (programa, luta, filme and show), and any other value falls to a generic video case. The
 * remaining methods only read configured integers and strings or the installed version code.
 */
package br.tv.horizonte.vod.padrao.android.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import br.tv.horizonte.vod.padrao.android.R;

public class ApiCommon {

	/**
	 * Maps an age rating to its badge drawable; "LI" and any value that no case matches give the
	 * livre drawable.
	 */
	public static int getFaixaEtariaResource(String faixaEtaria) {
		return "LI".equals(faixaEtaria) ? R.drawable.livre : "12"
				.endsWith(faixaEtaria) ? R.drawable.doze
				: "14".endsWith(faixaEtaria) ? R.drawable.quatorze : "16"
						.endsWith(faixaEtaria) ? R.drawable.dezesseis : "18"
						.endsWith(faixaEtaria) ? R.drawable.dezoito
						: R.drawable.livre;
	}
	
	/**
	 * programa becomes Episódio; because equals is called on the literal, a null or unknown nature
	 * safely yields Vídeo.
	 */
	public static String getTipoMidia(String natureza) {
		return "programa".equals(natureza) ? "Episódio" : "luta".equals(natureza) ? "Luta" : "filme".equals(natureza) ? "Filme" : "show".equals(natureza) ? "Show" : "Vídeo";
	}
	
	/**
	 * Slug form of getTipoMidia, with the same cases in lowercase and without accents.
	 */
	public static String getTipoMidiaSlug(String natureza) {
		return "programa".equals(natureza) ? "episodio" : "luta".equals(natureza) ? "luta" : "filme".equals(natureza) ? "filme" : "show".equals(natureza) ?  "show" : "video";
	}
	
	/**
	 * Only luta returns false; every other nature, null included, returns true.
	 */
	public static boolean isMasculino(String natureza) {
		return "programa".equals(natureza) ? true : "luta".equals(natureza) ? false : "filme".equals(natureza) ? true : "show".equals(natureza) ? true: true;
	}	
	
	public static String getURLAPPVersion(Activity context) {
		String xml_api_url = null;
		if (context.getResources().getInteger(R.integer.dev) == 1) {
			xml_api_url = (String) context.getResources().getText(R.string.avc_api_url);
		} else {
			xml_api_url = (String) context.getResources().getText(R.string.avc_api_url);
		}
		return xml_api_url;
	}
	
	public static int getPlataformaID(Activity context) {
		return context.getResources().getInteger(R.integer.avc_plat_id);
	}
	
	public static int getAppID(Activity context) {
		return context.getResources().getInteger(R.integer.avc_app_id);
	}
	/**
	 * Returns 0 when the package lookup fails, so a caller cannot tell a failed lookup from a real
	 * version code of 0.
	 */
	public static int getVersionCode (Activity context){
		PackageInfo pinfo;
		int versionNumber = 0;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
			versionNumber = pinfo.versionCode;
			Log.d("versionCode encontrado", "versionCode encontrado: retornando " + versionNumber);
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("versionCode não encontrado", "versionCode não encontrado: retornando 0");
		}
		return versionNumber;
	}	
	
	/**
	 * line must be non-empty, because charAt(0) throws on ""; only the first character changes, so
	 * "aBC" becomes "ABC".
	 */
	public static String capitalize(String line) {
	   return Character.toUpperCase(line.charAt(0)) + line.substring(1);
	} 
}
