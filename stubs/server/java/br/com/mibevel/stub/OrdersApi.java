// Part of the API stand-in (for the shop's order API): the logged-in client's orders by tab and
// page, and the bank slip files that their payments point at.
package br.com.mibevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class OrdersApi {

    private final ApiServer api;
    /** Client id -> whether the client has a document. */
    private final Map<String, Boolean> hasDocument = new HashMap<>();
    /** Catalogue SKU id -> [product, sku]. */
    private final Map<String, JsonObject[]> skus = new HashMap<>();
    /** Seed orders, newest first. */
    private final List<JsonObject> orders = new ArrayList<>();
    private final Set<String> closedStatuses = new HashSet<>();
    private final int pageSize;

    OrdersApi(ApiServer api) throws IOException {
        this.api = api;
        for (JsonElement element : api.seed("client").getAsJsonArray("Clients")) {
            JsonObject client = element.getAsJsonObject();
            hasDocument.put(client.get("Id").getAsString(), client.has("Document") && !client.get("Document").getAsString().isEmpty());
        }
        for (JsonElement product : api.seed("catalog").getAsJsonArray("Products"))
            for (JsonElement sku : product.getAsJsonObject().getAsJsonArray("Skus"))
                skus.put(sku.getAsJsonObject().get("Id").getAsString(), new JsonObject[]{product.getAsJsonObject(), sku.getAsJsonObject()});
        JsonObject seed = api.seed("orders");
        pageSize = seed.get("PageSize").getAsInt();
        for (JsonElement status : seed.getAsJsonArray("ClosedStatuses")) closedStatuses.add(status.getAsString());
        for (JsonElement order : seed.getAsJsonArray("Orders")) orders.add(order.getAsJsonObject());
        orders.sort((a, b) -> b.get("CreateDate").getAsString().compareTo(a.get("CreateDate").getAsString()));

        api.route("GET", "orders", call -> {
            String client = call.header("ClientToken");
            if (client == null || !hasDocument.containsKey(client))
                return ApiServer.Reply.error(401, "Entre na sua conta para ver seus pedidos");
            if (!hasDocument.get(client))
                return ApiServer.Reply.error(403, "Cadastre seu CPF para ver seus pedidos");
            String tab = call.query.getOrDefault("tab", "");
            int page = Integer.parseInt(call.query.getOrDefault("page", "1"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject order : orders)
                if (order.get("ClientId").getAsString().equals(client) && tab.equals(tabOf(order))) found.add(order);
            JsonArray pageOrders = new JsonArray();
            for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(found.size(), page * pageSize); i++)
                pageOrders.add(view(found.get(i)));
            JsonObject body = new JsonObject();
            body.add("Orders", pageOrders);
            body.addProperty("Page", page);
            body.addProperty("TotalPages", (found.size() + pageSize - 1) / pageSize);
            return ApiServer.Reply.json(200, body);
        });

        // Bank slips are fetched without the client's token: their links are the order's own.
        api.route("GET", "files/bankslip-([\\w-]+)\\.pdf", call -> {
            JsonObject order = null;
            for (JsonObject o : orders)
                if (o.get("OrderId").getAsString().equals(call.path.group(1)) && hasBankSlip(o)) order = o;
            if (order == null) return ApiServer.Reply.error(404, "Boleto não encontrado");
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date issued = iso(order.get("CreateDate").getAsString());
            String since = call.header("If-Modified-Since");
            if (since != null) {
                try {
                    if (issued.getTime() / 1000 <= http.parse(since).getTime() / 1000)
                        return new ApiServer.Reply(304, "application/pdf", new byte[0]);
                } catch (ParseException ignored) {
                    // an unreadable date asks for the whole file
                }
            }
            ApiServer.Reply reply = new ApiServer.Reply(200, "application/pdf",
                    pdf("Boleto do pedido " + order.get("OrderId").getAsString() + " - valor " + String.format(Locale.US, "%.2f", total(order))));
            reply.headers.put("Last-Modified", http.format(issued));
            return reply;
        });
    }

    private String tabOf(JsonObject order) {
        return closedStatuses.contains(order.get("Status").getAsString()) ? "closed" : "open";
    }

    private static boolean hasBankSlip(JsonObject order) {
        for (JsonElement payment : order.getAsJsonArray("PaymentData"))
            if (payment.getAsJsonObject().has("BankSlip")) return true;
        return false;
    }

    private float total(JsonObject order) {
        float total = 0;
        for (JsonElement item : order.getAsJsonArray("Items")) {
            JsonObject sku = skus.get(item.getAsJsonObject().get("Sku").getAsString())[1];
            total += sku.getAsJsonArray("Sellers").get(0).getAsJsonObject().get("Price").getAsFloat() * item.getAsJsonObject().get("Quantity").getAsInt();
        }
        return total;
    }

    /** The order as the app reads it: its items as products of the catalogue, links absolute. */
    private JsonObject view(JsonObject seed) {
        JsonObject order = new JsonObject();
        for (String key : new String[]{"OrderId", "Status", "StatusDescription", "CreateDate", "Packages"})
            if (seed.has(key)) order.add(key, seed.get(key));
        order.addProperty("Total", total(seed));
        JsonArray products = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("Items")) {
            JsonObject item = element.getAsJsonObject();
            JsonObject[] found = skus.get(item.get("Sku").getAsString());
            JsonObject seller = new JsonObject();
            seller.addProperty("Quantity", item.get("Quantity").getAsInt());
            seller.add("Price", found[1].getAsJsonArray("Sellers").get(0).getAsJsonObject().get("Price"));
            JsonArray sellers = new JsonArray();
            sellers.add(seller);
            JsonArray images = new JsonArray();
            for (JsonElement image : found[1].getAsJsonArray("Images")) {
                JsonObject copy = new JsonObject();
                for (Map.Entry<String, JsonElement> e : image.getAsJsonObject().entrySet())
                    copy.addProperty(e.getKey(), api.url() + e.getValue().getAsString());
                images.add(copy);
            }
            JsonObject sku = new JsonObject();
            sku.add("Id", found[1].get("Id"));
            sku.add("SkuName", found[1].get("SkuName"));
            sku.add("Sellers", sellers);
            sku.add("Images", images);
            JsonArray skuList = new JsonArray();
            skuList.add(sku);
            JsonObject product = new JsonObject();
            product.add("RealId", found[0].get("RealId"));
            product.add("Name", found[1].get("SkuName"));
            product.add("Skus", skuList);
            products.add(product);
        }
        order.add("Products", products);
        JsonArray payments = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray("PaymentData")) {
            JsonObject payment = new JsonObject();
            payment.add("Name", element.getAsJsonObject().get("Name"));
            if (element.getAsJsonObject().has("BankSlip"))
                payment.addProperty("Url", api.url() + "files/bankslip-" + seed.get("OrderId").getAsString() + ".pdf");
            payments.add(payment);
        }
        order.add("PaymentData", payments);
        return order;
    }

    private static Date iso(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    /** A one-page PDF that shows text (ASCII). */
    private static byte[] pdf(String text) {
        String content = "BT /F1 14 Tf 50 780 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
