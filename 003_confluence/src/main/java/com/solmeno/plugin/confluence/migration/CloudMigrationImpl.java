/*
 * Exports every custom shape library stored in Active Objects to the Cloud migration gateway when
 * an app migration starts. Inside one transaction it streams the library entities and turns each
 * into a map holding a Cloud UID derived from the server UID, creator details, shapes and favorite
 * user ids. Each map is appended to a shared list. Once the serialized JSON reaches the size
 * limit, the batch is written as a numbered app-data stream and the list is cleared; whatever
 * remains is written after the transaction. Labels run custom-shape-libraries:1, :2 and so on.
 */
package com.solmeno.plugin.confluence.migration;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.migration.app.AccessScope;
import com.atlassian.migration.app.gateway.AppCloudMigrationGateway;
import com.atlassian.migration.app.gateway.MigrationDetailsV1;
import com.atlassian.migration.app.listener.DiscoverableListener;
import com.atlassian.sal.api.user.UserKey;
import com.solmeno.plugin.confluence.api.v1.ao.CustomLibraryEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.java.ao.Entity;

import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the {@link DiscoverableListener} interface, which the migration assistant calls when it's time
 * to do the migration. Custom shape libraries are written out as app data streams for Cloud to pick up.
 */
public class CloudMigrationImpl implements DiscoverableListener {

    private static final Logger log = LoggerFactory.getLogger(CloudMigrationImpl.class);
    /**
     * 1024*1000*1000 = 1,024,000,000, which fits in an int; it is compared against the length of
     * the JSON string in characters, not bytes.
     */
    private static final int CUSTOMSHAPELIBRARY_FILESIZE = 1024*1000*1000;

    private final ActiveObjects ao;
    private final UserAccessor userAccessor;

    public CloudMigrationImpl(ActiveObjects ao, UserAccessor userAccessor) {
        this.ao = ao;
        this.userAccessor = userAccessor;
    }

    private void migrateCustomShapeLibraries(AppCloudMigrationGateway gateway, String transferId) {
        log.info("Migrating custom shape libraries for {}.", transferId);
        // An AtomicInteger because it is changed inside lambdas; it starts at 1 so file labels are
        // 1-based.
        AtomicInteger fileCounter = new AtomicInteger(1);
        JSONObject output = ao.executeInTransaction(() -> {
            Map<String, Object> rootMap = new HashMap<>();
            List<Map<String, Object>> shapeLibrariesList = new ArrayList<>();
            rootMap.put("customShapeLibraries", shapeLibrariesList);
            ao.stream(CustomLibraryEntity.class, streamEntity -> {
                Map<String, Object> shapeLibraryMap = new HashMap<>();
                // Loads the entity by the streamed entity's ID, and the getters below are called
                // on this loaded instance.
                CustomLibraryEntity entity = ao.get(CustomLibraryEntity.class, streamEntity.getID());
                log.info("Processing custom shape library '{}'", entity.getName());
                // nameUUIDFromBytes is deterministic, so the same server UID maps to the same
                // Cloud UID on every run.
                String cloudUID = UUID.nameUUIDFromBytes(entity.getUid().getBytes(StandardCharsets.UTF_8)).toString();
                log.info("Remapped Server UID {} -> Cloud UID {}", entity.getUid(), cloudUID);
                shapeLibraryMap.put("uid", cloudUID);
                shapeLibraryMap.put("name", entity.getName());
                shapeLibraryMap.put("permissions", entity.getPermissions());
                if (entity.getCreator() != null) {
                    Map<String, Object> creatorMap = new HashMap<>();
                    // The creator is included only if the user still exists; otherwise the
                    // "creator" key is left out.
                    ConfluenceUser creator = userAccessor.getExistingUserByKey(new UserKey(entity.getCreator().getKey()));
                    if (creator != null) {
                        creatorMap.put("serverUserKey", creator.getKey().getStringValue());
                        creatorMap.put("email", creator.getEmail());
                        shapeLibraryMap.put("creator", creatorMap);
                    }
                }
                //Gather up all the shapes from this library to add them to the one file
                if (entity.getShapes() != null) {
                    List<Map<String, Object>> shapesList = new ArrayList<>();
                    Arrays.stream(entity.getShapes()).forEach(s -> {
                        Map<String, Object> shapeMap = new HashMap<>();
                        shapeMap.put("name", s.getName());
                        shapeMap.put("uid", s.getUid());
                        shapeMap.put("data", s.getData());
                        shapeMap.put("thumbnail", s.getThumbnail());
                        shapesList.add(shapeMap);
                    });
                    shapeLibraryMap.put("shapes", shapesList);
                }
                if (entity.getFavoriteUsers() != null) {
                    List<Integer> favoriteUsersList = new ArrayList<>();
                    // Favorite users are exported as entity IDs, not as user keys.
                    Arrays.stream(entity.getFavoriteUsers()).map(Entity::getID).forEach(favoriteUsersList::add);
                    shapeLibraryMap.put("favoriteUsers", favoriteUsersList);
                }
                shapeLibrariesList.add(shapeLibraryMap);
                //Check how big the string rep is and if the cumulative total is above the limit write a file out
                int rootSize = new JSONObject(rootMap).toString().length();
                if (rootSize >= CUSTOMSHAPELIBRARY_FILESIZE) {
                    writeCustomShapeLibraryFile(gateway, transferId, new JSONObject(rootMap), fileCounter.getAndIncrement());
                    shapeLibrariesList.clear();
                }
            });
            return new JSONObject(rootMap);
        });

        //If any shape libraries remain, write them out
        if (output.toString().contains("uid")) {
            writeCustomShapeLibraryFile(gateway, transferId, output, fileCounter.getAndIncrement());
        }
        // After n writes the counter holds n+1, so decrementing it logs n, or 0 when nothing was
        // written.
        log.info("Wrote {} custom shape library datafiles.", fileCounter.decrementAndGet());
    }

    private void writeCustomShapeLibraryFile(AppCloudMigrationGateway gateway, String transferId, JSONObject output, int fileNumber) {
        String label = "custom-shape-libraries:" + fileNumber;
        // Try-with-resources closes the gateway stream after the single write, even when the write
        // fails.
        try (OutputStream customShapeLibrariesStream = gateway.createAppData(transferId, label)) {
            byte[] bytes = output.toString().getBytes(StandardCharsets.UTF_8);
            log.info("Writing {} to migration data-stream with label '{}'", FileUtils.byteCountToDisplaySize(bytes.length), label);
            customShapeLibrariesStream.write(bytes);
        } catch (IOException e) {
            // Write errors are logged and rethrown, so the migration fails instead of losing that file.
            log.error("Error writing custom shape libraries data stream to cloud!", e);
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onStartAppMigration(AppCloudMigrationGateway gateway, String transferId, MigrationDetailsV1 migrationDetails) {
        log.info("onStartAppMigration for {}", transferId);
        migrateCustomShapeLibraries(gateway, transferId);
    }

    @Override
    public String getCloudAppKey() {
        // The server and cloud keys are identical, so the migration data is matched to the same
        // app key on both sides.
        return "com.solmeno.integration.confluence";
    }

    @Override
    public String getServerAppKey() {
        return "com.solmeno.integration.confluence";
    }

    @Override
    public Set<AccessScope> getDataAccessScopes() {
        return Stream.of(
                AccessScope.APP_DATA_UGC,
                AccessScope.APP_DATA_OTHER,
                AccessScope.PRODUCT_DATA_UGC,
                AccessScope.PRODUCT_DATA_OTHER,
                AccessScope.MIGRATION_TRACING_IDENTITY,
                AccessScope.MIGRATION_TRACING_PRODUCT
        ).collect(Collectors.toCollection(HashSet::new));
    }
}
