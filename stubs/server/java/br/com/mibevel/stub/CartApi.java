// Part of the API stand-in: carts priced from the product catalogue (seed/catalog.json) under the
// rules in seed/cart.json (tax rate, installments, payment methods, seeded carts). A quantity is
// cut to the stock of the SKU's first seller, with a warning message in the answer.
package br.com.mibevel.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CartApi {

    /** One SKU in a cart. */
    private static class Line {
        final String skuId;
        int quantity;
        JsonArray attachments = new JsonArray();

        Line(String skuId, int quantity) {
            this.skuId = skuId;
            this.quantity = quantity;
        }
    }

    /** A request that can't be done: its HTTP status and message. */
    private static class Refused extends RuntimeException {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Change {
        void apply(List<Line> lines, List<String> messages);
    }

    private final ApiServer api;
    private final JsonObject settings;
    /** skuId -> {product, sku} of the catalogue. */
    private final Map<String, JsonObject[]> catalogue = new HashMap<>();
    private final Map<String, List<Line>> carts = new ConcurrentHashMap<>();

    CartApi(ApiServer api) throws IOException {
        this.api = api;
        settings = api.seed("cart");
        for (JsonElement product : api.seed("catalog").getAsJsonArray("Products"))
            for (JsonElement sku : product.getAsJsonObject().getAsJsonArray("Skus"))
                catalogue.put(sku.getAsJsonObject().get("Id").getAsString(), new JsonObject[]{product.getAsJsonObject(), sku.getAsJsonObject()});
        for (JsonElement seeded : settings.getAsJsonArray("Carts")) {
            List<Line> lines = new ArrayList<>();
            for (JsonElement item : seeded.getAsJsonObject().getAsJsonArray("Items"))
                lines.add(new Line(item.getAsJsonObject().get("SkuId").getAsString(), item.getAsJsonObject().get("Quantity").getAsInt()));
            carts.put(seeded.getAsJsonObject().get("Id").getAsString(), lines);
        }

        api.route("POST", "cart", call -> {
            String id = UUID.randomUUID().toString();
            carts.put(id, new ArrayList<>());
            return ApiServer.Reply.json(200, render(id, new ArrayList<>()));
        });

        api.route("GET", "cart/([\\w-]+)", call -> change(call, (lines, messages) -> { }));

        // adds each item's quantity to what the cart has of its SKU
        api.route("POST", "cart/([\\w-]+)/items", call -> change(call, (lines, messages) -> {
            for (JsonElement item : items(call)) {
                int quantity = item.getAsJsonObject().get("Quantity").getAsInt();
                if (quantity <= 0) throw new Refused(400, "Quantidade inválida: " + quantity);
                String skuId = skuOf(item);
                Line line = find(lines, skuId);
                setQuantity(lines, skuId, (line == null ? 0 : line.quantity) + quantity, messages);
            }
        }));

        // sets each item's quantity; 0 removes it
        api.route("PUT", "cart/([\\w-]+)/items", call -> change(call, (lines, messages) -> {
            for (JsonElement item : items(call))
                setQuantity(lines, skuOf(item), Math.max(0, item.getAsJsonObject().get("Quantity").getAsInt()), messages);
        }));

        api.route("DELETE", "cart/([\\w-]+)/items", call -> change(call, (lines, messages) -> {
            for (String skuId : call.query.getOrDefault("skus", "").split(","))
                if (!skuId.isEmpty()) lines.remove(find(lines, skuId));
        }));

        // [{"Position" or "SkuId", "Attachments"}]: replaces the item's attachments
        api.route("PUT", "cart/([\\w-]+)/attachments", call -> change(call, (lines, messages) -> {
            for (JsonElement element : items(call)) {
                JsonObject entry = element.getAsJsonObject();
                Line line;
                if (entry.has("Position")) {
                    int position = entry.get("Position").getAsInt();
                    if (position < 0 || position >= lines.size()) throw new Refused(404, "Item não encontrado na posição " + position);
                    line = lines.get(position);
                } else {
                    line = find(lines, entry.get("SkuId").getAsString());
                    if (line == null) throw new Refused(404, "Item não encontrado: " + entry.get("SkuId").getAsString());
                }
                line.attachments = entry.has("Attachments") ? entry.getAsJsonArray("Attachments") : new JsonArray();
            }
        }));
    }

    /** Applies change to a copy of the cart's lines and keeps it only if nothing was refused. */
    private ApiServer.Reply change(ApiServer.Call call, Change change) {
        String id = call.path.group(1);
        List<Line> lines = carts.get(id);
        if (lines == null) return ApiServer.Reply.error(404, "Carrinho não encontrado: " + id);
        synchronized (lines) {
            List<Line> copy = new ArrayList<>();
            for (Line line : lines) {
                Line kept = new Line(line.skuId, line.quantity);
                kept.attachments = line.attachments;
                copy.add(kept);
            }
            List<String> messages = new ArrayList<>();
            try {
                change.apply(copy, messages);
            } catch (Refused refused) {
                return ApiServer.Reply.error(refused.status, refused.getMessage());
            }
            lines.clear();
            lines.addAll(copy);
            JsonObject cart = render(id, lines);
            if (!messages.isEmpty()) {
                JsonArray list = new JsonArray();
                for (String message : messages) {
                    JsonObject warning = new JsonObject();
                    warning.addProperty("Message", message);
                    warning.addProperty("Status", "warning");
                    list.add(warning);
                }
                cart.add("Messages", list);
            }
            return ApiServer.Reply.json(200, cart);
        }
    }

    /** Sets the SKU's quantity in lines, cut to the stock; 0 removes the line. */
    private void setQuantity(List<Line> lines, String skuId, int quantity, List<String> messages) {
        JsonObject sku = catalogue.get(skuId)[1];
        int stock = seller(sku).get("Quantity").getAsInt();
        if (quantity > stock) {
            messages.add(stock == 0
                    ? sku.get("SkuName").getAsString() + " está esgotado"
                    : "Temos só " + stock + " unidade(s) de " + sku.get("SkuName").getAsString() + ": a quantidade foi ajustada");
            quantity = stock;
        }
        Line line = find(lines, skuId);
        if (quantity == 0) {
            lines.remove(line);
        } else if (line == null) {
            lines.add(new Line(skuId, quantity));
        } else {
            line.quantity = quantity;
        }
    }

    /** The cart as the app reads it, priced from the catalogue. */
    private JsonObject render(String id, List<Line> lines) {
        BigDecimal total = BigDecimal.ZERO;
        JsonArray items = new JsonArray();
        for (Line line : lines) {
            JsonObject product = catalogue.get(line.skuId)[0];
            JsonObject sku = catalogue.get(line.skuId)[1];
            BigDecimal price = seller(sku).get("Price").getAsBigDecimal();
            total = total.add(price.multiply(BigDecimal.valueOf(line.quantity)));
            JsonObject item = new JsonObject();
            item.addProperty("ProductId", product.get("RealId").getAsString());
            item.addProperty("SkuId", line.skuId);
            item.addProperty("Name", sku.get("SkuName").getAsString());
            item.addProperty("Quantity", line.quantity);
            item.addProperty("Price", price);
            String image = image(sku);
            if (image != null) item.addProperty("ImageUrl", api.url() + image);
            item.add("Attachments", line.attachments);
            items.add(item);
        }
        total = total.setScale(2, RoundingMode.HALF_UP);

        JsonObject cart = new JsonObject();
        cart.addProperty("Id", id);
        cart.add("Items", items);
        cart.addProperty("Total", total);
        cart.addProperty("Tax", total.multiply(settings.get("TaxRate").getAsBigDecimal()).setScale(2, RoundingMode.HALF_UP));
        if (total.signum() > 0) {
            // the most installments, up to the maximum, none below the minimum value, without interest
            JsonObject rules = settings.getAsJsonObject("Installments");
            int count = total.divide(rules.get("MinValue").getAsBigDecimal(), 0, RoundingMode.DOWN).intValue();
            count = Math.max(1, Math.min(rules.get("MaxCount").getAsInt(), count));
            JsonObject installment = new JsonObject();
            installment.addProperty("Count", count);
            installment.addProperty("Value", total.divide(BigDecimal.valueOf(count), 2, RoundingMode.HALF_UP));
            installment.addProperty("Total", total);
            installment.addProperty("InterestRate", 0);
            cart.add("BestInstallment", installment);
        }
        JsonObject payment = new JsonObject();
        payment.add("AvailablePaymentMethods", settings.getAsJsonObject("PaymentMethods").deepCopy());
        payment.add("SelectedPaymentMethods", new JsonArray());
        cart.add("Payment", payment);
        return cart;
    }

    private static JsonArray items(ApiServer.Call call) {
        return com.google.gson.JsonParser.parseString(call.body).getAsJsonArray();
    }

    private String skuOf(JsonElement item) {
        JsonElement element = item.getAsJsonObject().get("SkuId");
        String id = element == null || element.isJsonNull() ? null : element.getAsString();
        if (!catalogue.containsKey(id)) throw new Refused(404, "Produto não encontrado: " + id);
        return id;
    }

    private static Line find(List<Line> lines, String skuId) {
        for (Line line : lines)
            if (line.skuId.equals(skuId)) return line;
        return null;
    }

    private static JsonObject seller(JsonObject sku) {
        return sku.getAsJsonArray("Sellers").get(0).getAsJsonObject();
    }

    /** The SKU's first image path, a size-free tag taking 200x200. */
    private static String image(JsonObject sku) {
        if (!sku.has("Images") || sku.getAsJsonArray("Images").isEmpty()) return null;
        JsonObject image = sku.getAsJsonArray("Images").get(0).getAsJsonObject();
        if (image.has("ImageUrl")) return image.get("ImageUrl").getAsString();
        return image.has("ImageTag") ? image.get("ImageTag").getAsString().replace("#width#", "200").replace("#height#", "200") : null;
    }
}
