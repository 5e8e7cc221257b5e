// Stand-in for the server's flower encyclopedia: a small catalogue from data/catalog.json beside this file, with one-colour placeholder pictures.
package server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

class Catalog {

    static class Flower {
        String name, file, color, scientificName, family, genus, summary, description, sunlight, lifespan, water, soil;
    }

    final File dir;
    final List<Flower> flowers;

    Catalog(File dir) throws IOException {
        this.dir = dir;
        String json = new String(Files.readAllBytes(new File(dir, "catalog.json").toPath()), StandardCharsets.UTF_8);
        flowers = new Gson().fromJson(json, new TypeToken<List<Flower>>() { }.getType());
    }

    Flower find(String name) {
        for (Flower f : flowers) {
            if (f.name.equals(name)) {
                return f;
            }
        }
        return null;
    }
}
