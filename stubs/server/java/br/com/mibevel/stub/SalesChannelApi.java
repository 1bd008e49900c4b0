// Part of the API stand-in: the login of a sales channel that requires one (tele-sales), checked
// against the credentials of seed/saleschannel.json.
package br.com.mibevel.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesChannelApi {

    private final List<JsonObject> credentials = new ArrayList<>();

    SalesChannelApi(ApiServer api) throws IOException {
        for (JsonElement credential : api.seed("saleschannel").getAsJsonArray("Credentials"))
            credentials.add(credential.getAsJsonObject());

        // {"SalesChannelId", "Login", "Password"} -> the operator of that channel, or 401
        api.route("POST", "saleschannel/login", call -> {
            JsonObject body = call.json();
            String channel = text(body, "SalesChannelId");
            String login = text(body, "Login");
            String password = text(body, "Password");
            for (JsonObject credential : credentials) {
                if (credential.get("SalesChannelId").getAsString().equals(channel)
                        && credential.get("Login").getAsString().equalsIgnoreCase(login)
                        && credential.get("Password").getAsString().equals(password)) {
                    JsonObject operator = new JsonObject();
                    operator.addProperty("SalesChannelId", channel);
                    operator.addProperty("Login", credential.get("Login").getAsString());
                    operator.addProperty("Name", credential.get("Name").getAsString());
                    return ApiServer.Reply.json(200, operator);
                }
            }
            return ApiServer.Reply.error(401, "Login ou senha inválidos para este canal de venda");
        });
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
