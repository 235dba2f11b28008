/*
 * Reads and writes whole text files as UTF-8 strings, with path and file name passed separately. A
 * read failure is reported as null, while a write failure is thrown to the caller.
 */
package br.tv.horizonte.vod.padrao.android.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Cache de respostas da API em arquivos: HttpCommon usa o diretório de cache e a URL achatada
 * como nome do arquivo, e a data de modificação do arquivo como data de entrada no cache.
 */
public class FileCommon {

	public static File readFile(String path, String nome) {
		// Only builds the File for path and nome; nothing is read and existence is not checked.
		return new File(path, nome);
	}

	/**
	 * Returns null when the file cannot be read.
	 */
	public static String readContent(File file) {
		StringBuilder content = new StringBuilder();
		try {
			BufferedReader leitor = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				char[] buffer = new char[4096];
				int lidos;
				while ((lidos = leitor.read(buffer)) != -1) {
					content.append(buffer, 0, lidos);
				}
			} finally {
				leitor.close();
			}
		} catch (IOException e) {
			// A missing file arrives here as FileNotFoundException, and a failing close does too,
			// so both give null instead of partial content.
			return null;
		}
		return content.toString();
	}

	public static void saveFile(String path, String nome, String content) throws IOException {
		File dir = new File(path);
		// The result of mkdirs is ignored; if the directory cannot be made, the FileOutputStream
		// below throws.
		dir.mkdirs();
		// An existing file is overwritten, not appended to.
		Writer escritor = new OutputStreamWriter(new FileOutputStream(new File(dir, nome)), "UTF-8");
		try {
			escritor.write(content);
		} finally {
			escritor.close();
		}
	}

}
