/*
 * Builds a pack over a temporary folder that uses the plural tag folder name. It checks that
 * lookup, listing and namespace discovery all map the singular path the caller asks for onto that
 * folder.
 */
package cn.syvenia.tacz.util.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PathPackResourcesTest {
    @Test
    void legacyFolderNamesAreFoundUnderTheCurrentOnes(@TempDir Path root) throws IOException {
        // The file sits under tags/items, while every query below asks for tags/item.
        Path legacyTag = root.resolve("data/x/tags/items/guns.json");
        Files.createDirectories(legacyTag.getParent());
        Files.writeString(legacyTag, "{}");
        // A data folder whose name holds a space is not a valid namespace, so the namespace set
        // should report only x.
        Files.createDirectories(root.resolve("data/Bad Name"));
        PathPackResources pack = new PathPackResources("p", Component.literal("p"), false, root);

        assertNotNull(pack.getResource(PackType.SERVER_DATA, Identifier.parse("x:tags/item/guns.json")));
        assertNull(pack.getResource(PackType.SERVER_DATA, Identifier.parse("x:tags/item/none.json")));
        List<Identifier> listed = new ArrayList<>();
        // Listing reports each id under the requested tags/item path, not the path found on disk.
        pack.listResources(PackType.SERVER_DATA, "x", "tags/item", (id, supplier) -> listed.add(id));
        assertEquals(List.of(Identifier.parse("x:tags/item/guns.json")), listed);
        assertEquals(Set.of("x"), pack.getNamespaces(PackType.SERVER_DATA));
    }
}
