/*
 * Stand-in for the app's JSON/HTTP backend, which can't be had here. It answers the URLs of the
 * strings mobiupdateurl (/mobiupdate), mobiurl (/mobi), faqURL (/faq) and tacURL (/tac) on port
 * 5080, computing every reply from the request and an in-memory state seeded from
 * backend-seed.json on the class path (stubs/data).
 */
package za.co.bravilia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.bravilia.security.Encryption;

public class Backend implements HttpHandler {

	public static final int PORT = 5080;

	/** pro -> set in the seed, key of its update id, key of its list (as the download threads read them). */
	private static final String[][] SETS = {
		{"cats", "cats", "currId", "cats"}, {"prods", "prods", "currId", "prods"}, {"nets", "nets", "currId", "nets"},
		{"vcode", "vcode", "currId", "code"}, {"airV", "airV", "currId", "airVT"}, {"bank", "bank", "currId", "bank"},
		{"lim", "lim", "limId", "lims"}, {"msc", "msc", "mscId", "msc"}, {"htip", "htip", "currId", "htips"}};

	/** The pros posted to mobiurl; all others go to mobiupdateurl. */
	private static final List<String> MOBI = Arrays.asList("lead", "lstat", "inv", "bal", "red");

	/** Lead statuses as the app sends them, with the list icon (drawable) and text shown for each. */
	private static final List<String> STATUS = Arrays.asList("sent", "pending", "intermediate", "convertedQuote", "convertedSuccess", "declined");
	private static final String[] SYMBOL = {"s", "p", "i", "q", "y", "n"};
	private static final String[] LABEL = {"Sent", "Pending", "In progress", "Quoted", "Sold", "Unsuccessful"};

	private static Backend running;

	private final JSONObject state;
	private final Encryption enc = new Encryption();
	private final Random random = new Random();
	private int seq = 100;

	private Backend(JSONObject state) {
		this.state = state;
	}

	/** Starts the backend once; later calls (same class loader) return the running one. */
	public static synchronized Backend start() throws IOException, JSONException {
		if (running == null) {
			InputStream in = Backend.class.getResourceAsStream("/backend-seed.json");
			if (in == null)
				throw new IOException("backend-seed.json is not on the class path");
			Backend b = new Backend(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
			in.close();
			// The server is kept in the system properties: a test sandbox with another class loader
			// (e.g. another Robolectric config) takes over the port with its own fresh state.
			HttpServer server = (HttpServer) System.getProperties().get(Backend.class.getName());
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(PORT), 0);
				server.start();
				System.getProperties().put(Backend.class.getName(), server);
			} else
				server.removeContext("/");
			server.createContext("/", b);
			running = b;
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in listening on port " + PORT);
	}

	/** The live state (seed plus every change since), for tests to look at or adjust. */
	public JSONObject state() {
		return state;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		int code = 200;
		String type = "application/json; charset=UTF-8";
		String reply;
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			String pro = query != null && query.startsWith("pro=") ? query.substring(4) : "";
			// HttpClient's StringEntity sends ISO-8859-1 unless told otherwise.
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
			JSONObject out = null;
			if (path.equals("/faq") || path.equals("/tac")) {
				type = "text/html; charset=UTF-8";
				reply = path.equals("/faq") ? faq() : tac();
			} else {
				if (path.equals(MOBI.contains(pro) ? "/mobi" : "/mobiupdate"))
					out = answer(pro, body.isEmpty() ? new JSONObject() : new JSONObject(body));
				if (out == null)
					code = 404;
				reply = out == null ? "" : out.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			reply = "";
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private synchronized JSONObject answer(String pro, JSONObject in) throws JSONException {
		for (String[] s : SETS) {
			if (s[0].equals(pro)) {
				JSONObject set = set(s[1]);
				JSONObject out = new JSONObject().put("success", "true").put(s[2], set.getString("id")).put(s[3], set.getJSONArray("items"));
				return pro.equals("prods") ? out.put("imgs", set.getJSONArray("imgs")) : out;
			}
		}
		switch (pro) {
			case "img": return img(in);
			case "read": return read(in);
			case "reg": return reg(in);
			case "mreg": return mreg(in);
			case "vreg": return vreg(in);
			case "taca": return taca(in);
			case "npic": return npic(in);
			case "reqa": return reqa(in);
			case "reqi": return reqi(in);
			case "ptok": return ptok(in);
			case "lead": return lead(in);
			case "lstat": return lstat(in);
			case "inv": return inv(in);
			case "bal": return bal(in);
			case "red": return red(in);
			default: return null;
		}
	}

	// ---- reference data

	private JSONObject img(JSONObject in) throws JSONException {
		String name = in.optString("imageName");
		String png = state.getJSONObject("pngs").optString(name);
		if (find(set("prods").getJSONArray("imgs"), "img", name) == null || png.isEmpty())
			return new JSONObject().put("success", "false");
		JSONObject image = new JSONObject().put("imgNm", name).put("img", png);
		return new JSONObject().put("success", "true").put("image", new JSONArray().put(image));
	}

	private JSONObject read(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		if (acc == null)
			return new JSONObject().put("success", "false");
		JSONObject ids = state.getJSONObject("ids");
		JSONObject info = new JSONObject().put("cat", id("cats")).put("prod", id("prods")).put("cell", id("nets"))
				.put("elec", id("vcode")).put("air", id("airV")).put("bank", id("bank")).put("hlth", id("htip"))
				.put("misc", id("msc")).put("lims", id("lim")).put("msg", ids.getString("msg")).put("ad", ids.getString("ad"))
				.put("fin", ids.getString("fin")).put("tc", state.getString("tc"))
				.put("ac", acc.getString("active")).put("pok", acc.getString("pok"));
		return new JSONObject().put("success", "true").put("info", new JSONArray().put(info));
	}

	// ---- registration

	private JSONObject reg(JSONObject in) throws JSONException {
		boolean byId = in.optBoolean("idNumCheckbox", true);
		String id = in.optString(byId ? "idNum" : "passportNum").trim();
		List<String> missing = new ArrayList<String>();
		String[][] required = {{"firstName", "first name"}, {"lastName", "last name"}, {"streetName", "street name"},
				{"suburb", "suburb"}, {"postalCode", "postal code"}, {"cellNum", "cell number"}, {"img", "ID photo"}};
		for (String[] r : required)
			if (in.optString(r[0]).trim().isEmpty())
				missing.add(r[1]);
		if (id.isEmpty())
			missing.add(byId ? "ID number" : "passport number");
		if (in.optBoolean("hvtaxno") ? in.optString("taxNo").trim().isEmpty() : !in.optBoolean("apltaxno"))
			missing.add("tax number or permission to register one");
		if (!missing.isEmpty())
			return fail("reg", "Registration incomplete, missing: " + String.join(", ", missing));
		if (byId(id) != null)
			return fail("reg", "An account with ID/passport number " + id + " already exists. Use 'previously registered'.");
		int fsId = 0;
		JSONArray accounts = state.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			fsId = Math.max(fsId, accounts.getJSONObject(i).getInt("fsId"));
		JSONObject addr = new JSONObject().put("unitno", in.optString("unitno")).put("cpxnm", in.optString("complexname"))
				.put("stno", in.optString("streetNo")).put("stnm", in.optString("streetName")).put("sub", in.optString("suburb"))
				.put("city", in.optString("city")).put("pcode", in.optString("postalCode"));
		JSONObject acc = new JSONObject().put("fsId", fsId + 1).put("id", id).put("cell", in.optString("cellNum"))
				.put("firstName", in.optString("firstName")).put("lastName", in.optString("lastName")).put("addr", addr)
				.put("active", "1").put("pok", "1").put("taxNo", in.optBoolean("hvtaxno") ? in.optString("taxNo") : "")
				.put("aplTax", in.optBoolean("apltaxno")).put("pic", in.optString("img")).put("tcAcc", state.getString("tc"))
				.put("leads", new JSONArray()).put("reds", new JSONArray());
		accounts.put(acc);
		return ok("reg", fsIdReply(acc));
	}

	private JSONObject mreg(JSONObject in) throws JSONException {
		JSONObject acc = byId(in.optString("id").trim());
		if (acc == null)
			return fail("reg", "No registration was found for this ID number. Register as a new user?").put("type", "0").put("nexts", "true");
		if (!acc.getString("active").equals("1"))
			return fail("reg", "This account is not active. Please contact us.").put("type", "0").put("nexts", "false");
		if (acc.getString("cell").equals(in.optString("cell").trim()))
			return ok("reg", fsIdReply(acc)).put("type", "1");
		// Another cell: the owner picks their address among decoys; the right count is kept for vreg.
		List<JSONObject> addrs = new ArrayList<JSONObject>();
		addrs.add(acc.getJSONObject("addr"));
		JSONArray decoys = state.getJSONArray("decoys");
		for (int i = 0; i < decoys.length(); i++)
			addrs.add(decoys.getJSONObject(i));
		Collections.shuffle(addrs, random);
		JSONArray reg = new JSONArray();
		for (int i = 0; i < addrs.size(); i++) {
			String cnt = String.valueOf(10 + random.nextInt(90)) + i;
			if (addrs.get(i) == acc.getJSONObject("addr"))
				acc.put("cnt", cnt);
			reg.put(new JSONObject().put("addr", address(addrs.get(i))).put("cnt", cnt));
		}
		return new JSONObject().put("success", "true").put("type", "2").put("reg", reg);
	}

	private JSONObject vreg(JSONObject in) throws JSONException {
		JSONObject acc = byId(decrypt(in, "id"));
		String cell = decrypt(in, "ms");
		if (acc == null || cell.isEmpty())
			return fail("reg", "No registration was found for these details.");
		if (!acc.optString("cnt").equals(in.optString("ac")))
			return fail("reg", "The address chosen does not match our records for this ID number.");
		acc.remove("cnt");
		acc.put("cell", cell);
		return ok("reg", fsIdReply(acc));
	}

	// ---- profile

	private JSONObject taca(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		boolean accepted = acc != null && in.optBoolean("accept") && state.getString("tc").equals(in.optString("tcId"));
		if (accepted)
			acc.put("tcAcc", in.getString("tcId"));
		return new JSONObject().put("success", String.valueOf(accepted));
	}

	private JSONObject npic(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsid");
		if (acc == null)
			return new JSONObject().put("msg", "Your account could not be found.");
		if (in.optString("pic").trim().isEmpty())
			return new JSONObject().put("msg", "No picture was received. Please take the picture again.");
		acc.put("pic", in.getString("pic")).put("pok", "1");
		return new JSONObject().put("msg", "ok");
	}

	private JSONObject reqa(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		if (acc == null)
			return new JSONObject().put("success", "false");
		return new JSONObject().put("success", "true").put("addr", new JSONArray().put(acc.getJSONObject("addr")));
	}

	private JSONObject reqi(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		if (acc == null)
			return fail("reg", "Your account could not be found.");
		List<String> missing = new ArrayList<String>();
		if (in.optString("img").trim().isEmpty())
			missing.add("ID photo");
		if (in.optBoolean("hvtaxno") ? in.optString("taxNo").trim().isEmpty() : !in.optBoolean("apltn"))
			missing.add("tax number or permission to register one");
		boolean newAddr = in.optBoolean("newaddr");
		if (newAddr)
			for (String k : new String[] {"streetNo", "street", "postcode"})
				if (in.optString(k).trim().isEmpty())
					missing.add(k);
		if (!missing.isEmpty())
			return fail("reg", "Required information incomplete, missing: " + String.join(", ", missing));
		acc.put("pic", in.getString("img")).put("aplTax", !in.optBoolean("hvtaxno") && in.optBoolean("apltn"));
		if (in.optBoolean("hvtaxno"))
			acc.put("taxNo", in.getString("taxNo"));
		if (newAddr)
			acc.put("addr", new JSONObject().put("unitno", in.optString("unitNo")).put("cpxnm", in.optString("complexName"))
					.put("stno", in.optString("streetNo")).put("stnm", in.optString("street")).put("sub", in.optString("suburb"))
					.put("city", in.optString("city")).put("pcode", in.optString("postcode")));
		return new JSONObject().put("success", "true");
	}

	private JSONObject ptok(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		boolean ok = acc != null && (!acc.getString("taxNo").isEmpty() || acc.getBoolean("aplTax")) && !acc.getString("pic").isEmpty();
		return new JSONObject().put("success", String.valueOf(ok));
	}

	// ---- leads

	private JSONObject lead(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsIds");
		if (acc == null)
			return new JSONObject().put("success", "false");
		JSONObject prod = find(set("prods").getJSONArray("items"), "prodId", in.optString("prodId"));
		String err = "0";
		String msg;
		JSONObject dup = null;
		JSONArray accounts = state.getJSONArray("accounts");
		for (int i = 0; i < accounts.length() && dup == null; i++)
			for (JSONObject l : list(accounts.getJSONObject(i).getJSONArray("leads")))
				if (l.getString("idNumber").equals(in.optString("idNumber")) && l.getString("prodId").equals(in.optString("prodId"))
						&& !l.getString("status").equals("declined"))
					dup = l;
		if (prod == null || !prod.getString("catId").equals(in.optString("catId"))) {
			err = "3";
			msg = "Unknown product " + in.optString("prodId") + " in category " + in.optString("catId") + ".";
		} else if (in.optString("firstName").isEmpty() || in.optString("lastName").isEmpty() || in.optString("cellNumber").isEmpty()
				|| in.optString("idNumber").isEmpty()) {
			err = "1";
			msg = "Name, cell number and ID number are required.";
		} else if (dup != null) {
			err = "2";
			msg = "A lead for ID number " + in.optString("idNumber") + " and " + prod.getString("prodName") + " was already submitted on " + dup.getString("date") + ".";
		} else {
			String ref = "L" + (++seq);
			acc.getJSONArray("leads").put(new JSONObject().put("ref", ref).put("fName", in.optString("firstName"))
					.put("lName", in.optString("lastName")).put("idNumber", in.optString("idNumber")).put("cell", in.optString("cellNumber"))
					.put("email", in.optString("email")).put("gender", in.optString("gender")).put("income", in.optString("income"))
					.put("prodId", prod.getString("prodId")).put("catId", prod.getString("catId")).put("status", "sent")
					.put("date", LocalDate.now().toString()));
			msg = "Lead " + ref + " for " + prod.getString("prodName") + " received for " + in.optString("firstName") + " " + in.optString("lastName") + ".";
		}
		return ok("lead", new JSONObject().put("err", err).put("msg", msg));
	}

	private JSONObject lstat(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		if (acc == null)
			return new JSONObject().put("success", "false").put("lead", new JSONArray());
		JSONArray out = new JSONArray();
		JSONArray prods = set("prods").getJSONArray("items");
		for (JSONObject l : list(acc.getJSONArray("leads"))) {
			int s = STATUS.indexOf(l.getString("status"));
			if (!l.getString("status").equals(in.optString("status")) || s < 0)
				continue;
			JSONObject prod = find(prods, "prodId", l.getString("prodId"));
			out.put(new JSONObject().put("fName", l.getString("fName")).put("lName", l.getString("lName"))
					.put("desc", prod == null ? l.getString("prodId") : prod.getString("prodName"))
					.put("status", LABEL[s]).put("statusSymbol", SYMBOL[s]).put("date", l.getString("date")));
		}
		return new JSONObject().put("success", "true").put("lead", out);
	}

	// ---- money (cents)

	private JSONObject inv(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		if (acc == null)
			return new JSONObject().put("success", "false");
		long[] earned = earned(acc);
		long airt = spent(acc, "AIRT", null, ""), elec = spent(acc, "ELEC", null, "");
		long cashwd = spent(acc, "CASH", "ewallet", ""), cashxfr = spent(acc, "CASH", "intAcc", "");
		String month = LocalDate.now().toString().substring(0, 7);
		JSONObject stat = new JSONObject().put("balance", rand(balance(acc))).put("leadVal", rand(earned[0] + earned[1]))
				.put("quoteVal", rand(earned[0])).put("saleVal", rand(earned[1])).put("airt", rand(airt)).put("elec", rand(elec))
				.put("cashwd", rand(cashwd)).put("cashxfr", rand(cashxfr))
				.put("totalwd", String.valueOf(count(acc, "ewallet", month))).put("totalxfr", String.valueOf(count(acc, "intAcc", month)));
		return new JSONObject().put("success", "true").put("stat", new JSONArray().put(stat));
	}

	private JSONObject bal(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsId");
		if (acc == null)
			return ok("balance", new JSONObject().put("err", "1").put("msg", "Your account could not be found."));
		JSONObject lim = limits();
		String today = LocalDate.now().toString();
		long balance = balance(acc);
		JSONObject b = new JSONObject().put("err", "0").put("fee", lim.getInt("fee")).put("bal", balance)
				.put("cash", balance >= lim.getInt("minRed") ? balance : 0)
				.put("wdLeft", lim.getInt("maxNumCW") - count(acc, "ewallet", today.substring(0, 7)))
				.put("xferLeft", lim.getInt("maxNumCX") - count(acc, "intAcc", today.substring(0, 7)))
				.put("airamnt", spent(acc, "AIRT", null, today)).put("elecamnt", spent(acc, "ELEC", null, today))
				.put("wdstoday", lim.getInt("dayCW") - count(acc, "ewallet", today))
				.put("xfstoday", lim.getInt("dayCX") - count(acc, "intAcc", today));
		return ok("balance", b);
	}

	private JSONObject red(JSONObject in) throws JSONException {
		JSONObject acc = account(in, "fsIds");
		if (acc == null)
			return refuse("1", "Your account could not be found.");
		String type = in.optString("redeemType");
		String today = LocalDate.now().toString();
		JSONObject lim = limits();
		JSONObject item = null;
		long amount;
		long fee = 0;
		String via = "";
		if (type.equals("AIRT")) {
			for (JSONObject v : list(set("airV").getJSONArray("items")))
				if (v.getString("networkId").equals(in.optString("cellNet")) && v.getString("vCode").equals(in.optString("airAmount")))
					item = v;
			if (item == null)
				return refuse("3", "Unknown airtime voucher " + in.optString("airAmount") + " for network " + in.optString("cellNet") + ".");
			amount = Math.round(Double.parseDouble(item.getString("vValue")) * 100);
			if (spent(acc, "AIRT", null, today) + amount > lim.getInt("maxA"))
				return refuse("4", "This voucher takes you past today's airtime limit of R" + rand(lim.getInt("maxA")) + ".");
		} else if (type.equals("ELEC") || type.equals("CASH")) {
			try {
				amount = Long.parseLong(in.optString("amount").trim()) * 100;
			} catch (NumberFormatException e) {
				return refuse("2", "The amount " + in.optString("amount") + " is not valid.");
			}
			if (type.equals("ELEC")) {
				item = find(set("vcode").getJSONArray("items"), "vcode", in.optString("elecMuni"));
				if (item == null)
					return refuse("3", "Unknown municipality code " + in.optString("elecMuni") + ".");
				if (amount < lim.getInt("minE") || spent(acc, "ELEC", null, today) + amount > lim.getInt("maxE"))
					return refuse("4", "Electricity must be at least R" + rand(lim.getInt("minE")) + " and at most R" + rand(lim.getInt("maxE")) + " a day.");
			} else {
				via = in.optString("cashVia");
				fee = lim.getInt("fee");
				boolean wd = via.equals("ewallet");
				if (!wd && !via.equals("intAcc"))
					return refuse("2", "Unknown cash option " + via + ".");
				String k = wd ? "CW" : "CX";
				if (count(acc, via, today) >= lim.getInt("day" + k) || count(acc, via, today.substring(0, 7)) >= lim.getInt("maxNum" + k))
					return refuse("4", "No more cash " + (wd ? "withdrawals" : "transfers") + " are allowed now.");
				if (amount + fee < lim.getInt("min" + k) || amount + fee > lim.getInt("max" + k))
					return refuse("4", "Cash with its fee must be between R" + rand(lim.getInt("min" + k)) + " and R" + rand(lim.getInt("max" + k)) + ".");
			}
		} else
			return refuse("2", "Unknown redeem type " + type + ".");
		long balance = balance(acc);
		if (amount + fee > balance || (fee > 0 && balance < lim.getInt("minRed")))
			return refuse("1", "Your balance of R" + rand(balance) + " is too low for R" + rand(amount + fee) + ".");
		String ref = "R" + (++seq);
		acc.getJSONArray("reds").put(new JSONObject().put("ref", ref).put("type", type).put("via", via).put("amount", amount)
				.put("fee", fee).put("date", today));
		JSONObject r = new JSONObject().put("redeemSelect", type).put("err", "0");
		if (type.equals("AIRT")) {
			String pin = digits(16);
			JSONObject net = find(set("nets").getJSONArray("items"), "netId", item.getString("networkId"));
			r.put("pinNo", pin).put("voucherNo", ref).put("urlMsg", "Load it by dialling *100*01*" + pin + "#")
					.put("msg", "R" + rand(amount) + " " + (net == null ? "" : net.getString("netName")) + " airtime");
		} else if (type.equals("ELEC")) {
			r.put("redeemElecCode", digits(20)).put("urlMsg", "Enter the token on meter " + in.optString("meterNo") + " (" + item.getString("vdesc") + ")")
					.put("msg", "R" + rand(amount) + " electricity, reference " + ref);
		} else {
			r.put("msg", "Cash of R" + rand(amount) + " (fee R" + rand(fee) + ") " + (via.equals("ewallet") ? "sent to the e-wallet of " + in.optString("msisdn")
					: "transferred to " + in.optString("bank") + " account " + in.optString("accNo")) + ", reference " + ref + ".");
		}
		return ok("red", r);
	}

	/** {quote values, sale values} earned by the account's leads, from their categories. */
	private long[] earned(JSONObject acc) throws JSONException {
		long[] e = new long[2];
		JSONArray cats = set("cats").getJSONArray("items");
		for (JSONObject l : list(acc.getJSONArray("leads"))) {
			JSONObject cat = find(cats, "catId", l.getString("catId"));
			if (cat != null && l.getString("status").equals("convertedQuote"))
				e[0] += cat.getInt("qVal");
			if (cat != null && l.getString("status").equals("convertedSuccess"))
				e[1] += cat.getInt("sVal");
		}
		return e;
	}

	private long balance(JSONObject acc) throws JSONException {
		long[] e = earned(acc);
		return e[0] + e[1] - spent(acc, null, null, "");
	}

	/** Redeemed amount plus fees of the given type (null: any) and cash route, dated with the prefix. */
	private long spent(JSONObject acc, String type, String via, String datePrefix) throws JSONException {
		long sum = 0;
		for (JSONObject r : list(acc.getJSONArray("reds")))
			if ((type == null || r.getString("type").equals(type)) && (via == null || r.getString("via").equals(via)) && r.getString("date").startsWith(datePrefix))
				sum += r.getLong("amount") + r.getLong("fee");
		return sum;
	}

	private int count(JSONObject acc, String via, String datePrefix) throws JSONException {
		int n = 0;
		for (JSONObject r : list(acc.getJSONArray("reds")))
			if (r.getString("via").equals(via) && r.getString("date").startsWith(datePrefix))
				n++;
		return n;
	}

	// ---- pages

	private String faq() throws JSONException {
		StringBuilder sb = new StringBuilder("<html><body><h2>Frequently asked questions</h2><p>What do I earn per lead?</p><ul>");
		for (JSONObject c : list(set("cats").getJSONArray("items")))
			sb.append("<li>").append(c.getString("catName")).append(": R").append(rand(c.getInt("qVal"))).append(" per quote, R")
					.append(rand(c.getInt("sVal"))).append(" per sale</li>");
		return sb.append("</ul><p>When can I redeem? From a balance of R").append(rand(limits().getInt("minRed"))).append(".</p></body></html>").toString();
	}

	private String tac() throws JSONException {
		return "<html><body><h2>Terms and conditions (version " + state.getString("tc") + ")</h2>"
				+ "<p>Leads must be submitted with the consent of the person referred. Rewards are paid on quotes and sales only.</p></body></html>";
	}

	// ---- helpers

	private JSONObject set(String name) throws JSONException {
		return state.getJSONObject("sets").getJSONObject(name);
	}

	private String id(String name) throws JSONException {
		return set(name).getString("id");
	}

	private JSONObject limits() throws JSONException {
		return set("lim").getJSONArray("items").getJSONObject(0);
	}

	/** The account whose fsId the request carries under key, encrypted with the key in dtm. */
	private JSONObject account(JSONObject in, String key) throws JSONException {
		try {
			return find(state.getJSONArray("accounts"), "fsId", String.valueOf(Integer.parseInt(decrypt(in, key))));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private String decrypt(JSONObject in, String key) {
		try {
			return enc.decrypt(in.optString("dtm"), in.optString(key)).trim();
		} catch (RuntimeException e) {
			return "";
		}
	}

	private JSONObject byId(String id) throws JSONException {
		return id.isEmpty() ? null : find(state.getJSONArray("accounts"), "id", id);
	}

	/** The account's fsId encrypted under a fresh key, as the app decrypts it. */
	private JSONObject fsIdReply(JSONObject acc) throws JSONException {
		String key = enc.generateKey();
		return new JSONObject().put("fsId", enc.encrypt(key, acc.getString("fsId"))).put("dtm", key);
	}

	private static JSONObject find(JSONArray arr, String key, String value) throws JSONException {
		for (JSONObject o : list(arr))
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	private static List<JSONObject> list(JSONArray arr) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int i = 0; i < arr.length(); i++)
			l.add(arr.getJSONObject(i));
		return l;
	}

	private static JSONObject ok(String key, JSONObject entry) throws JSONException {
		return new JSONObject().put("success", "true").put(key, new JSONArray().put(entry));
	}

	private static JSONObject fail(String key, String msg) throws JSONException {
		return new JSONObject().put("success", "false").put(key, new JSONArray().put(new JSONObject().put("msg", msg)));
	}

	private static JSONObject refuse(String err, String msg) throws JSONException {
		return new JSONObject().put("success", "false").put("red", new JSONArray().put(new JSONObject().put("err", err).put("msg", msg)));
	}

	private static String address(JSONObject a) {
		StringBuilder sb = new StringBuilder();
		for (String k : new String[] {"unitno", "cpxnm", "stno", "stnm", "sub", "city", "pcode"})
			if (!a.optString(k).isEmpty())
				sb.append(sb.length() > 0 ? (k.equals("stnm") ? " " : ", ") : "").append(a.optString(k));
		return sb.toString();
	}

	private static String rand(long cents) {
		return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}
}
