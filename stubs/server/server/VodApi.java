/*
 * Stand-in for the VOD API the app calls, and for sign-in, ads, the app version service and Twitter OAuth:
 * part of the loopback server stand-in (StubServer), answering from the app parts of data.json.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Answers the app's routes from the shared data object, keeping issued app tokens, sign-in codes,
 * the device each user last played on, PIN-cleared devices and Twitter request tokens in in-memory
 * maps that start empty with each JVM. API calls first need a live token from /auth/token/novo,
 * and user routes change the user entries of that data in place under a class-wide lock. Event
 * times are counted in minutes from the moment register runs, so which events are live or
 * scheduled shifts with each server start.
 */
class VodApi {

	/** Paths as settings.xml joins them (app_name_slug + api_base_path / api_auth_path) and VodWebViewClient.AUTH_PATH. */
	static final String SLUG = "/receitas", API = SLUG + "/api", AUTH = SLUG + "/auth", ACESSO = SLUG + "/vod/auth/token-access-tk/";

	private static final Gson GSON = new Gson();
	private static JsonObject data;
	/** Server start: the events' times are minutes from it. */
	private static long inicio;
	/** App tokens issued: token -> {user, expiry ms}. */
	private static final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
	/** Sign-in codes: code -> the answer its URL gives (as Token and as Usuario). */
	private static final Map<String, JsonObject> acessos = new ConcurrentHashMap<>();
	/** usuario_id -> duuid of the device that started playback last. */
	private static final Map<String, String> assistindo = new ConcurrentHashMap<>();
	/** usuario_id + "/" + duuid whose parental PIN was checked, for the next start. */
	private static final Set<String> liberados = ConcurrentHashMap.newKeySet();
	/** Twitter request tokens: oauth_token -> callback. */
	private static final Map<String, String> oauth = new ConcurrentHashMap<>();

	interface Rota {
		void handle(HttpExchange ex, Map<String, String> p) throws Exception;
	}

	static void register(HttpServer server, JsonObject d) {
		data = d;
		inicio = System.currentTimeMillis();
		server.createContext(AUTH, rota(VodApi::auth));
		server.createContext(ACESSO, rota((ex, p) -> StubServer.json(ex, 200, acessos.containsKey(p.get("code")) ? acessos.get(p.get("code")) : obj("success", false))));
		server.createContext(API, rota(VodApi::api));
		server.createContext(SLUG + "/paginas/", rota(VodApi::pagina));
		server.createContext(SLUG + "/", rota(VodApi::receita));
		server.createContext(SLUG + "/img/", rota(VodApi::imagem));
		server.createContext("/avc/", rota(VodApi::versao));
		server.createContext("/publicidade", rota(VodApi::publicidade));
		server.createContext("/twitter/", rota(VodApi::twitter));
	}

	/** The signed-in user an access token (Token.access_token, the player's token) belongs to, or null. */
	static JsonObject usuarioDoAcesso(String accessToken) {
		for (JsonObject acesso : acessos.values()) {
			if (texto(acesso, "access_token").equals(accessToken)) {
				return item(lista(data, "usuarios"), "id", texto(acesso, "vod_user"));
			}
		}
		return null;
	}

	private static HttpHandler rota(Rota rota) {
		return ex -> {
			try {
				rota.handle(ex, StubServer.params(ex));
			} catch (Exception e) {
				e.printStackTrace();
				StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	// ---- app token and sign-in --------------------------------------------------------------------------

	private static void auth(HttpExchange ex, Map<String, String> p) throws IOException {
		String path = ex.getRequestURI().getPath().substring(AUTH.length());
		JsonObject api = data.getAsJsonObject("api");
		if (path.equals("/token/novo")) {
			for (JsonObject cliente : lista(api, "clientes")) {
				if (texto(cliente, "username").equals(p.get("username")) && texto(cliente, "password").equals(p.get("password"))) {
					String token = codigo();
					tokens.put(token, new Object[] { p.get("username"), System.currentTimeMillis() + 1000 * api.get("token_validade").getAsLong() });
					StubServer.json(ex, 200, obj("token", token, "user", p.get("username")));
					return;
				}
			}
			StubServer.json(ex, 401, obj("success", false));
		} else if (path.startsWith("/token/") && path.endsWith(".json")) {
			String[] partes = path.substring(7, path.length() - 5).split("/");
			StubServer.json(ex, 200, obj("success", partes.length == 2 && tokenValido(partes[0], partes[1])));
		} else if (path.equals("/authorize")) {
			JsonObject u = item(lista(data, "usuarios"), "username", p.get("username"));
			if ("POST".equals(ex.getRequestMethod()) && u != null && texto(u, "senha").equals(p.get("password"))) {
				String codigo = codigo();
				acessos.put(codigo, obj("success", true, "access_token", codigo(), "expires_in", api.get("acesso_validade"), "vod_user", u.get("id"),
						"vod_token", codigo(), "vod_autorizador", u.get("autorizador"), "vod_username", u.get("username")));
				redireciona(ex, StubServer.BASE + ACESSO + "?code=" + codigo);
			} else {
				html(ex, "Entrar", ("POST".equals(ex.getRequestMethod()) ? "<p>Usuário ou senha incorretos.</p>" : "") + "<form method=\"post\" action=\""
						+ AUTH + "/authorize\"><input name=\"username\" placeholder=\"Usuário\"><input name=\"password\" type=\"password\" placeholder=\"Senha\">"
						+ "<button type=\"submit\">Entrar</button></form>");
			}
		} else {
			StubServer.json(ex, 404, obj("success", false));
		}
	}

	private static boolean tokenValido(String token, String user) {
		Object[] t = token == null ? null : tokens.get(token);
		return t != null && t[0].equals(user) && System.currentTimeMillis() < (Long) t[1];
	}

	// ---- the API -------------------------------------------------------------------------------------------

	private static void api(HttpExchange ex, Map<String, String> p) throws IOException {
		if (!tokenValido(p.get("token"), p.get("user"))) {
			StubServer.json(ex, 401, obj("success", false, "erro", "token invalido"));
			return;
		}
		String rota = StubServer.method(ex) + " " + ex.getRequestURI().getPath().substring(API.length());
		if (rota.startsWith("GET ")) {
			p.values().removeIf(String::isEmpty);
		}
		JsonObject resposta;
		synchronized (VodApi.class) {
			JsonObject u = item(lista(data, "usuarios"), "id", p.get("usuario_id"));
			if (u == null && (rota.contains("/usuarios/") || rota.contains("/controle-parental"))) {
				resposta = obj("sucesso", false, "erro", "usuario nao encontrado", "motivo", "usuario");
			} else {
				resposta = resposta(rota, p, u);
			}
		}
		StubServer.json(ex, resposta == null ? 404 : 200, resposta == null ? obj("erro", rota) : resposta);
	}

	private static JsonObject resposta(String rota, Map<String, String> p, JsonObject u) {
		String midiaId = p.getOrDefault("midia_id", "");
		switch (rota) {
		case "GET /aovivo":
			return aoVivo();
		case "GET /midias":
			return pagina(filtra(p), p);
		case "GET /midias/search":
			JsonObject busca = pagina(filtra(p), p);
			busca.add("filtros", filtros(filtra(p), p));
			return busca;
		case "GET /midias/relacionadas":
			JsonObject m = item(lista(data, "midias"), "id", p.get("id"));
			List<JsonObject> relacionadas = new ArrayList<>();
			for (JsonObject o : lista(data, "midias")) {
				if (m != null && o != m && contem(o.getAsJsonArray("categorias"), m.getAsJsonArray("categorias").get(0).getAsString())) {
					relacionadas.add(o);
				}
			}
			p.remove("pagina");
			return pagina(relacionadas, p);
		case "GET /categorias":
			JsonArray categorias = new JsonArray();
			for (JsonObject c : lista(data, "categorias")) {
				if (texto(c, "pai_key").equals(p.getOrDefault("pai_key", "")) && doTipo(c, p.get("natureza"))) {
					categorias.add(categoria(c));
				}
			}
			return obj("categorias", categorias);
		case "GET /pessoas":
			JsonArray pessoas = new JsonArray();
			for (JsonObject pessoa : lista(data, "pessoas")) {
				Map<String, String> filtro = new TreeMap<>(p);
				filtro.put("pessoa_key", texto(pessoa, "key"));
				int midias = filtra(filtro).size();
				if (doTipo(pessoa, p.get("natureza")) && (midias > 0 || !p.containsKey("pai_key"))) {
					JsonObject o = pessoa.deepCopy();
					o.addProperty("midias", midias);
					pessoas.add(o);
				}
			}
			return obj("pessoas", pessoas);
		case "GET /destaques":
			JsonArray destaques = new JsonArray();
			for (JsonObject d : lista(data, "destaques")) {
				JsonObject o = d.deepCopy();
				o.add("midia", midia(item(lista(data, "midias"), "id", texto(d, "midia"))));
				destaques.add(o);
			}
			return obj("destaques", destaques);
		case "GET /info":
			JsonObject urls = new JsonObject();
			for (String pagina : data.getAsJsonObject("paginas").keySet()) {
				urls.addProperty(pagina, StubServer.BASE + SLUG + "/paginas/" + pagina);
			}
			return obj("urls", urls);
		case "POST /usuarios/perfil":
			return obj("sucesso", true, "nome", u.get("nome"), "email", u.get("email"), "facebook", u.get("facebook"), "twitter", u.get("twitter"));
		case "PUT /usuarios/perfil":
			for (String campo : new String[] { "nome", "email", "facebook" }) {
				if (p.containsKey(campo) || p.containsKey(campo + "_key")) {
					u.addProperty(campo, p.getOrDefault(campo, p.get(campo + "_key")));
				}
			}
			u.add("twitter", obj("key", p.getOrDefault("twitter_key", ""), "secret", p.getOrDefault("twitter_secret", "")));
			return obj("sucesso", true);
		case "POST /usuarios/midias/progresso":
			JsonObject progresso = progresso(u, midiaId);
			return progresso != null ? progresso : obj("sucesso", false);
		case "DELETE /usuarios/midias/progresso":
			for (String id : midiaId.split(",")) {
				u.getAsJsonObject("progresso").remove(id.trim());
			}
			return obj("sucesso", true);
		case "GET /usuarios/midias/progresso":
			List<JsonObject> assistidas = new ArrayList<>();
			for (String id : u.getAsJsonObject("progresso").keySet()) {
				JsonObject midia = midia(item(lista(data, "midias"), "id", id));
				midia.add("progress", progresso(u, id));
				assistidas.add(obj("midia", midia));
			}
			assistidas.sort(Comparator.comparing((JsonObject o) -> texto(o.getAsJsonObject("midia").getAsJsonObject("progress"), "data")).reversed());
			return obj("midias", GSON.toJsonTree(assistidas));
		case "GET /usuarios/midias/favoritos":
			List<JsonObject> favoritos = new ArrayList<>();
			for (JsonElement id : u.getAsJsonArray("favoritos")) {
				favoritos.add(item(lista(data, "midias"), "id", id.getAsString()));
			}
			return pagina(favoritos, p);
		case "POST /usuarios/midias/favoritos":
			return obj("sucesso", true, "resultado", contem(u.getAsJsonArray("favoritos"), midiaId));
		case "PUT /usuarios/midias/favoritos":
		case "DELETE /usuarios/midias/favoritos":
			for (String id : midiaId.split(",")) {
				if (item(lista(data, "midias"), "id", id.trim()) == null) {
					return obj("sucesso", false, "motivo", "midia_inexistente");
				}
				u.getAsJsonArray("favoritos").remove(GSON.toJsonTree(Long.parseLong(id.trim())));
				if (rota.startsWith("PUT")) {
					u.getAsJsonArray("favoritos").add(Long.parseLong(id.trim()));
				}
			}
			return obj("sucesso", true, "resultado", rota.startsWith("PUT"));
		case "POST /usuarios/dispositivos":
			JsonObject dispositivo = item(lista(u, "dispositivos"), "uuid", p.get("uuid"));
			return dispositivo != null ? obj("sucesso", true, "uuid", dispositivo.get("uuid"), "nome", dispositivo.get("nome"))
					: obj("sucesso", false, "erro", "Device does not exist");
		case "PUT /usuarios/dispositivos":
			JsonObject existente = item(lista(u, "dispositivos"), "uuid", p.get("uuid"));
			if (existente == null && u.getAsJsonArray("dispositivos").size() >= u.get("limite_dispositivos").getAsInt()) {
				return obj("sucesso", false, "motivo", "quantidade_maxima");
			} else if (existente == null) {
				u.getAsJsonArray("dispositivos").add(obj("uuid", p.get("uuid"), "nome", p.get("nome")));
			} else {
				existente.addProperty("nome", p.get("nome"));
			}
			return obj("sucesso", true);
		case "DELETE /usuarios/dispositivos":
			boolean removido = u.getAsJsonArray("dispositivos").remove(item(lista(u, "dispositivos"), "uuid", p.get("uuid")));
			return obj("sucesso", removido, "motivo", removido ? "" : "dispositivo_inexistente");
		case "POST /controle-parental":
			boolean pin = texto(u.getAsJsonObject("controle_parental"), "pin").equals(p.get("pin"));
			if (pin) {
				liberados.add(texto(u, "id") + "/" + p.get("duuid"));
			}
			return obj("sucesso", pin, "motivo", pin ? "" : "pin_invalido");
		case "POST /playback/":
			return inicia(p, u);
		case "PUT /playback/validar":
			JsonObject evento = evento(p.get("midia_aovivo_id"));
			JsonObject validada = evento == null ? item(lista(data, "midias"), "id", midiaId) : null;
			String motivo = motivo(p, u, validada, evento, false);
			if (motivo.isEmpty() && u != null && validada != null && p.containsKey("progresso")) {
				u.getAsJsonObject("progresso").add(midiaId,
						obj("resultado", Double.parseDouble(p.get("progresso")), "data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
			}
			return obj("autorizado", motivo.isEmpty(), "motivo", motivo);
		default:
			return null;
		}
	}

	/** Media matching id, categoria_key and pai_key (the category or one under it), pessoa_key and query (in the titles). */
	private static List<JsonObject> filtra(Map<String, String> p) {
		List<JsonObject> midias = new ArrayList<>();
		String query = normaliza(p.get("query"));
		for (JsonObject m : lista(data, "midias")) {
			if ((!p.containsKey("id") || p.get("id").equals(texto(m, "id"))) && naCategoria(m, p.get("categoria_key")) && naCategoria(m, p.get("pai_key"))
					&& (!p.containsKey("pessoa_key") || contem(m.getAsJsonArray("pessoas"), p.get("pessoa_key")))
					&& (query == null || normaliza(texto(m, "titulo") + " " + texto(m, "titulo_original")).contains(query))) {
				midias.add(m);
			}
		}
		if ("recentes".equals(p.get("ordem"))) {
			midias.sort(Comparator.comparing((JsonObject m) -> texto(m.getAsJsonObject("metadados"), "data")).reversed());
		}
		return midias;
	}

	private static boolean naCategoria(JsonObject m, String key) {
		for (JsonElement c : m.getAsJsonArray("categorias")) {
			for (JsonObject cat = item(lista(data, "categorias"), "key", c.getAsString()); key != null && cat != null;
					cat = item(lista(data, "categorias"), "key", texto(cat, "pai_key"))) {
				if (key.equals(texto(cat, "key"))) {
					return true;
				}
			}
		}
		return key == null;
	}

	/** One page of media (pagina from 1, quantidade per page; all when absent) with paginacao.registros the total. */
	private static JsonObject pagina(List<JsonObject> midias, Map<String, String> p) {
		int quantidade = Integer.parseInt(p.getOrDefault("quantidade", "" + Math.max(1, midias.size())));
		int pagina = Math.max(1, Integer.parseInt(p.getOrDefault("pagina", "1")));
		JsonArray lista = new JsonArray();
		for (int i = (pagina - 1) * quantidade; i < Math.min(midias.size(), pagina * quantidade); i++) {
			lista.add(midia(midias.get(i)));
		}
		return obj("midias", lista, "paginacao", obj("registros", midias.size(), "pagina", pagina, "quantidade", quantidade));
	}

	/** A media as the app reads it: the data entry plus its category, themes and cast taken from its links. */
	private static JsonObject midia(JsonObject m) {
		JsonObject midia = m.deepCopy(), metadados = midia.getAsJsonObject("metadados");
		JsonArray temas = new JsonArray(), elenco = new JsonArray();
		for (JsonElement key : m.getAsJsonArray("categorias")) {
			JsonObject c = item(lista(data, "categorias"), "key", key.getAsString());
			JsonObject pai = item(lista(data, "categorias"), "key", texto(c, "pai_key"));
			if ("tema".equals(texto(c, "natureza")) && pai != null) {
				temas.add(obj("pai", pai.get("titulo"), "filhos", new String[] { texto(c, "titulo") }));
			}
		}
		for (JsonElement key : m.getAsJsonArray("pessoas")) {
			JsonObject pessoa = item(lista(data, "pessoas"), "key", key.getAsString());
			elenco.add(obj("nome", pessoa.get("nome"), "funcao", pessoa.get("funcao"), "personagem", ""));
		}
		metadados.addProperty("categoria", texto(item(lista(data, "categorias"), "key", m.getAsJsonArray("categorias").get(0).getAsString()), "titulo"));
		metadados.add("temas", temas);
		metadados.add("elenco", elenco);
		return midia;
	}

	private static JsonObject categoria(JsonObject c) {
		JsonObject categoria = c.deepCopy();
		JsonArray filhos = new JsonArray();
		for (JsonObject filho : lista(data, "categorias")) {
			if (texto(filho, "pai_key").equals(texto(c, "key"))) {
				filhos.add(categoria(filho));
			}
		}
		Map<String, String> filtro = new TreeMap<>();
		filtro.put("categoria_key", texto(c, "key"));
		categoria.addProperty("filhos", filhos.size());
		categoria.addProperty("midias", filtra(filtro).size());
		categoria.add("temas_filhos", texto(c, "modelo").contains("tema") ? filhos : new JsonArray());
		return categoria;
	}

	/** Facets of the media found: one per natureza of the categories and people they link, with counts and search URLs. */
	private static JsonObject filtros(List<JsonObject> midias, Map<String, String> p) {
		Map<String, JsonArray> facetas = new TreeMap<>();
		for (String colecao : new String[] { "categorias", "pessoas" }) {
			for (JsonObject o : lista(data, colecao)) {
				int quantidade = 0;
				for (JsonObject m : midias) {
					quantidade += contem(m.getAsJsonArray(colecao), texto(o, "key")) ? 1 : 0;
				}
				if (quantidade > 0) {
					String url = StubServer.BASE + API + "/midias/search?token=" + p.get("token") + "&user=" + p.get("user") + "&formato=json&quantidade=1&pagina=1"
							+ (p.containsKey("pai_key") ? "&pai_key=" + p.get("pai_key") : "") + (colecao.equals("pessoas") ? "&pessoa_key=" : "&categoria_key=") + texto(o, "key");
					facetas.computeIfAbsent(texto(o, "natureza"), k -> new JsonArray())
							.add(obj("nome", o.has("titulo") ? o.get("titulo") : o.get("nome"), "quantidade", quantidade, "url", url));
				}
			}
		}
		JsonArray itens = new JsonArray();
		facetas.forEach((nome, itensFiltro) -> itens.add(obj("nome", nome, "item_filtro", itensFiltro)));
		return obj("itens", itens);
	}

	private static JsonObject progresso(JsonObject u, String midiaId) {
		JsonObject progresso = u == null ? null : u.getAsJsonObject("progresso").getAsJsonObject(midiaId);
		return progresso == null ? null : obj("sucesso", true, "resultado", progresso.get("resultado"), "data", progresso.get("data"));
	}

	// ---- live and playback ----------------------------------------------------------------------------------

	private static JsonObject aoVivo() {
		JsonObject resposta = new JsonObject();
		for (JsonObject e : lista(data, "eventos")) {
			long agora = System.currentTimeMillis(), comeca = inicio + 60000 * e.get("inicio_minutos").getAsLong();
			JsonArray midias = new JsonArray();
			for (JsonElement id : e.getAsJsonArray("midias")) {
				JsonObject midia = midia(item(lista(data, "midias"), "id", id.getAsString()));
				midia.getAsJsonObject("metadados").add("evento", obj("titulo", e.get("nome")));
				midias.add(midia);
			}
			JsonObject evento = obj("nome", e.get("nome"), "url", e.get("url"), "data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(comeca)), "midias", midias);
			if (noAr(e)) {
				evento.addProperty("id_midia", texto(e, "id"));
			} else if (agora < comeca) {
				evento.addProperty("id", texto(e, "id"));
			} else {
				continue;
			}
			String lista = noAr(e) ? "aovivo" : "agendados";
			if (!resposta.has(lista)) {
				resposta.add(lista, new JsonArray());
			}
			resposta.getAsJsonArray(lista).add(evento);
		}
		return resposta;
	}

	private static boolean noAr(JsonObject e) {
		long agora = System.currentTimeMillis();
		return inicio + 60000 * e.get("inicio_minutos").getAsLong() <= agora && agora < inicio + 60000 * e.get("fim_minutos").getAsLong();
	}

	private static JsonObject evento(String id) {
		return id == null ? null : item(lista(data, "eventos"), "id", id);
	}

	/** Why this request may not play ("" = it may): closed content needs a user and a registered device; one device a user at a time. */
	private static String motivo(Map<String, String> p, JsonObject u, JsonObject m, JsonObject e, boolean aoIniciar) {
		JsonObject conteudo = e != null ? e : m;
		String chave = u == null ? "" : texto(u, "id") + "/" + p.get("duuid");
		if (conteudo == null) {
			return "midia_inexistente";
		} else if (p.containsKey("usuario_id") && u == null) {
			return "usuario_inexistente";
		} else if (e != null && !noAr(e)) {
			return "evento_fora_do_ar";
		} else if (conteudo.get("fechado").getAsBoolean() && u == null) {
			return "usuario_nao_autenticado";
		} else if (conteudo.get("fechado").getAsBoolean() && item(lista(u, "dispositivos"), "uuid", p.get("duuid")) == null) {
			return "dispositivo_nao_cadastrado";
		} else if (!aoIniciar && u != null && assistindo.containsKey(texto(u, "id")) && !assistindo.get(texto(u, "id")).equals(p.get("duuid"))) {
			return "duplo_acesso";
		} else if (aoIniciar && u != null && m != null && faixa(texto(m.getAsJsonObject("faixa_etaria"), "chave")) > faixa(texto(u.getAsJsonObject("controle_parental"), "faixa_etaria"))
				&& !liberados.remove(chave)) {
			return "controle_parental";
		}
		return "";
	}

	private static int faixa(String chave) {
		return chave.matches("\\d+") ? Integer.parseInt(chave) : 0;
	}

	private static JsonObject inicia(Map<String, String> p, JsonObject u) {
		JsonObject e = evento(p.get("midia_aovivo_id")), m = e == null ? item(lista(data, "midias"), "id", p.get("midia_id")) : null;
		String motivo = motivo(p, u, m, e, true);
		if (!motivo.isEmpty()) {
			return obj("autorizado", false, "motivo", motivo);
		}
		if (u != null) {
			assistindo.put(texto(u, "id"), p.get("duuid"));
		}
		JsonObject videos = obj("globovideos", obj("original", texto(e != null ? e : m, e != null ? "id" : "id_globo_videos"), "dublado", ""));
		// The players that play a URL (Vitamio's and the platform's VideoView) get the video platform's HLS playlist.
		String hls = hls(texto(e != null ? e : m, e != null ? "id" : "id_globo_videos"));
		videos.add("hls", obj("original", hls, "dublado", ""));
		videos.add("globovideosurl", obj("original", hls, "dublado", ""));
		if (e != null) {
			return obj("autorizado", true, "motivo", "", "titulo", e.get("nome"), "videos", videos);
		}
		JsonObject playback = obj("autorizado", true, "motivo", "", "titulo", m.get("titulo"), "titulo_original", m.get("titulo_original"), "imagem", m.get("imagem"),
				"duracao", m.get("duracao"), "legenda", m.get("legenda"), "videos", videos);
		JsonObject progresso = progresso(u, texto(m, "id"));
		if (progresso != null) {
			playback.add("progresso", progresso.get("resultado"));
		}
		return playback;
	}

	/** The URL of the tallest "android" video resource of a video in the "player" data ("" when there is none). */
	private static String hls(String videoId) {
		JsonObject escolhido = null;
		for (JsonObject v : lista(data.getAsJsonObject("player"), "videos")) {
			for (JsonObject r : texto(v, "id").equals(videoId) ? lista(v, "resources") : new ArrayList<JsonObject>()) {
				if ("video".equals(texto(r, "type")) && contem(r.getAsJsonArray("players"), "android")
						&& (escolhido == null || r.get("height").getAsInt() > escolhido.get("height").getAsInt())) {
					escolhido = r;
				}
			}
		}
		return texto(escolhido, "url");
	}

	// ---- pages, app version, ad, images, Twitter --------------------------------------------------------------

	/** The recipe page at a media's url (the details' "como fazer" tab and the share link). */
	private static void receita(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject m = item(lista(data, "midias"), "url", StubServer.BASE + ex.getRequestURI().getPath());
		if (m == null) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		JsonObject md = m.getAsJsonObject("metadados");
		html(ex, texto(m, "titulo"), "<p>" + texto(md, "sinopse") + "</p><ul><li>Tempo de preparo: " + texto(md, "tempo_preparo") + "</li><li>Rendimento: "
				+ texto(md, "porcao") + "</li><li>Dificuldade: " + texto(md, "dificuldade") + "</li></ul>");
	}

	private static void pagina(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject pagina = data.getAsJsonObject("paginas").getAsJsonObject(ex.getRequestURI().getPath().substring(SLUG.length() + 9));
		if (pagina == null) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		StringBuilder texto = new StringBuilder();
		for (JsonElement paragrafo : pagina.getAsJsonArray("texto")) {
			texto.append("<p>").append(paragrafo.getAsString()).append("</p>");
		}
		html(ex, texto(pagina, "titulo"), texto.toString());
	}

	/** avc: /avc/plataforma/{id}/aplicacao/{id}[/versao/{versionCode}] against the latest version in the data. */
	private static void versao(HttpExchange ex, Map<String, String> p) throws IOException {
		String[] partes = ex.getRequestURI().getPath().split("/");
		for (JsonObject app : lista(data, "aplicativos")) {
			if (partes.length >= 6 && texto(app, "plataforma").equals(partes[3]) && texto(app, "aplicacao").equals(partes[5])) {
				List<JsonObject> versoes = lista(app, "versoes");
				versoes.sort(Comparator.comparing((JsonObject v) -> v.get("codigo").getAsInt()));
				JsonObject ultima = versoes.get(versoes.size() - 1);
				if (partes.length < 8) {
					StubServer.json(ex, 200, obj("nomeVersao", ultima.get("nome"), "nivel", ultima.get("nivel"), "comentarios", ultima.get("mensagem")));
					return;
				}
				String nivel = texto(ultima, "nivel");
				for (JsonObject v : versoes) {
					nivel = v.get("codigo").getAsInt() > Integer.parseInt(partes[7]) && "crítica".equals(texto(v, "nivel")) ? "crítica" : nivel;
				}
				StubServer.json(ex, 200, obj("atualizado", Integer.parseInt(partes[7]) >= ultima.get("codigo").getAsInt(), "nome", ultima.get("nome"), "nivel", nivel,
						"mensagem", ultima.get("mensagem")));
				return;
			}
		}
		StubServer.json(ex, 404, obj("erro", "aplicacao nao encontrada"));
	}

	private static void publicidade(HttpExchange ex, Map<String, String> p) throws IOException {
		JsonObject pub = data.getAsJsonObject("publicidade");
		String html = pub.get("ativa").getAsBoolean()
				? "<a href=\"" + texto(pub, "link") + "\"><img src=\"" + texto(pub, "imagem") + "\" alt=\"" + texto(pub, "texto") + "\"/></a>" : "";
		StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** A plain picture for any image path, its colour taken from the path. */
	private static void imagem(HttpExchange ex, Map<String, String> p) throws IOException {
		BufferedImage imagem = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
		Graphics g = imagem.getGraphics();
		g.setColor(new Color(ex.getRequestURI().getPath().hashCode() | 0x404040));
		g.fillRect(0, 0, 320, 180);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(imagem, "png", png);
		StubServer.send(ex, 200, "image/png", png.toByteArray());
	}

	/** OAuth 1.0a (HMAC-SHA1): request_token, then authorize (straight back to the callback with a verifier). */
	private static void twitter(HttpExchange ex, Map<String, String> p) throws Exception {
		String path = ex.getRequestURI().getPath();
		JsonObject tw = data.getAsJsonObject("twitter");
		if (path.endsWith("/callback")) {
			html(ex, "Twitter", "<p>Conta conectada.</p>");
			return;
		} else if (path.endsWith("/authorize")) {
			String callback = oauth.get(p.getOrDefault("oauth_token", ""));
			if (callback == null) {
				html(ex, "Twitter", "<p>Pedido de autorização inválido.</p>");
				return;
			}
			redireciona(ex, callback + (callback.contains("?") ? "&" : "?") + "oauth_token=" + p.get("oauth_token") + "&oauth_verifier=" + codigo());
			return;
		} else if (!path.endsWith("/request_token")) {
			StubServer.send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		Map<String, String> o = new TreeMap<>(p);
		Matcher cabecalho = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
		while (cabecalho.find()) {
			o.put(cabecalho.group(1), URLDecoder.decode(cabecalho.group(2), "UTF-8"));
		}
		String assinatura = o.remove("oauth_signature");
		o.remove("realm");
		StringBuilder base = new StringBuilder();
		o.forEach((k, v) -> base.append(base.length() == 0 ? "" : "&").append(codifica(k)).append('=').append(codifica(v)));
		if (!texto(tw, "consumer_key").equals(o.get("oauth_consumer_key"))) {
			StubServer.send(ex, 401, "text/plain", "oauth_problem=consumer_key_rejected".getBytes(StandardCharsets.UTF_8));
			return;
		}
		// The key is the consumer secret plus an empty token secret, as OAuth 1.0a has it for
		// request_token; unlike Twitter, neither oauth_timestamp nor oauth_nonce is checked, so
		// replaying the same signed request still gets a new token.
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((codifica(texto(tw, "consumer_secret")) + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String esperada = Base64.getEncoder().encodeToString(mac.doFinal((ex.getRequestMethod() + "&" + codifica(StubServer.BASE + path) + "&"
				+ codifica(base.toString())).getBytes(StandardCharsets.UTF_8)));
		if (!esperada.equals(assinatura)) {
			StubServer.send(ex, 401, "text/plain", "oauth_problem=signature_invalid".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String token = codigo();
		oauth.put(token, o.getOrDefault("oauth_callback", "oob"));
		StubServer.send(ex, 200, "application/x-www-form-urlencoded", ("oauth_token=" + token + "&oauth_token_secret=" + codigo()
				+ "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
	}

	// ---- helpers ----------------------------------------------------------------------------------------------

	private static String codifica(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void html(HttpExchange ex, String titulo, String corpo) throws IOException {
		StubServer.send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + titulo + "</title></head><body><h1>"
				+ titulo + "</h1>" + corpo + "</body></html>").getBytes(StandardCharsets.UTF_8));
	}

	private static void redireciona(HttpExchange ex, String url) throws IOException {
		ex.getResponseHeaders().set("Location", url);
		StubServer.send(ex, 302, "text/plain", new byte[0]);
	}

	private static String codigo() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/** An object from key/value pairs (values: strings, numbers, booleans, arrays, JSON or null). */
	static JsonObject obj(Object... pares) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < pares.length; i += 2) {
			o.add((String) pares[i], GSON.toJsonTree(pares[i + 1]));
		}
		return o;
	}

	private static List<JsonObject> lista(JsonObject o, String chave) {
		List<JsonObject> lista = new ArrayList<>();
		for (JsonElement e : o.getAsJsonArray(chave)) {
			lista.add(e.getAsJsonObject());
		}
		return lista;
	}

	private static JsonObject item(List<JsonObject> lista, String campo, String valor) {
		for (JsonObject o : lista) {
			if (texto(o, campo).equals(valor)) {
				return o;
			}
		}
		return null;
	}

	/** A value as text ("" when absent or null). */
	private static String texto(JsonObject o, String campo) {
		return o == null || !o.has(campo) || o.get(campo).isJsonNull() ? "" : o.get(campo).getAsString();
	}

	private static boolean contem(JsonArray lista, String valor) {
		for (JsonElement e : lista) {
			if (e.getAsString().equals(valor)) {
				return true;
			}
		}
		return false;
	}

	private static boolean doTipo(JsonObject o, String natureza) {
		return natureza == null || natureza.isEmpty() || natureza.equals(texto(o, "natureza"));
	}

	private static String normaliza(String s) {
		return s == null ? null : Normalizer.normalize(s.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}
}
