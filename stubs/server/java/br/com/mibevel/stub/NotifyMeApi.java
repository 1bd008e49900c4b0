// Part of the API stand-in: "notify me" requests, an email to be told when a SKU of the product
// catalogue (seed/catalog.json) is back in stock.
package br.com.mibevel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotifyMeApi {

    /** An email registered for a SKU. */
    public static class Request {
        public final String email;
        public final String skuId;

        Request(String email, String skuId) {
            this.email = email;
            this.skuId = skuId;
        }
    }

    public final List<Request> requests = new ArrayList<>();
    private final Set<String> skus = new HashSet<>();

    NotifyMeApi(ApiServer api) throws IOException {
        for (JsonElement product : api.seed("catalog").getAsJsonArray("Products"))
            for (JsonElement sku : product.getAsJsonObject().getAsJsonArray("Skus"))
                skus.add(sku.getAsJsonObject().get("Id").getAsString());

        api.route("POST", "notifyme", call -> {
            JsonObject body = call.json();
            String email = text(body, "Email");
            String skuId = text(body, "SkuId");
            if (skuId == null || !skus.contains(skuId))
                return ApiServer.Reply.error(400, "Produto não encontrado");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
                return ApiServer.Reply.error(400, "E-mail inválido");
            synchronized (requests) {
                requests.add(new Request(email, skuId));
            }
            return ApiServer.Reply.json(200, Map.of("Message", "Avisaremos " + email + " quando o produto chegar"));
        });
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
