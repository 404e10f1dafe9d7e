/*
 * Launcher for local runs and tests of the rig-data server: starts Apache Cassandra itself
 * (cassandra-all, in this JVM) with CQL on 127.0.0.1:9042 and its data under the folder given as
 * first argument (default target/cassandra), then applies the CQL file given as second argument
 * (db/cassandra_keyspace.cql) so the keyspace the server connects to exists.
 *
 *   java <jvm17 options> -jar target/cassandra-launcher.jar <dataDir> <cqlFile>
 *   java -jar target/cassandra-launcher.jar --check <keyspace>   (exit 0 once 127.0.0.1:9042 has it)
 */
package com.garmenex.stubs.cassandra;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.cassandra.config.DatabaseDescriptor;
import org.apache.cassandra.cql3.QueryProcessor;
import org.apache.cassandra.db.ConsistencyLevel;
import org.apache.cassandra.db.marshal.UTF8Type;
import org.apache.cassandra.service.CassandraDaemon;
import org.apache.cassandra.transport.SimpleClient;
import org.apache.cassandra.transport.messages.ResultMessage;

public class CassandraLauncher {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 9042;

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("--check")) {
            System.exit(hasKeyspace(args[1]) ? 0 : 1);
        }
        File dataDir = new File(args.length > 0 ? args[0] : "target/cassandra").getAbsoluteFile();
        dataDir.mkdirs();
        System.setProperty("cassandra.config", CassandraLauncher.class.getResource("/cassandra-launcher.yaml").toString());
        System.setProperty("cassandra.storagedir", dataDir.getPath());
        System.setProperty("cassandra-foreground", "true");

        // sets up and starts the node; a failure ends the JVM inside
        CassandraDaemon.main(new String[0]);

        if (args.length > 1) {
            String cql = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8);
            for (String statement : cql.replaceAll("(?m)^\\s*--.*$", "").split(";")) {
                if (!statement.isBlank()) {
                    QueryProcessor.process(statement.trim(), ConsistencyLevel.ONE);
                    System.out.println("CassandraLauncher: applied " + statement.trim());
                }
            }
        }
        System.out.println("CassandraLauncher: ready on " + HOST + ":" + PORT + ", data in " + dataDir);
    }

    /** Asks the running node over CQL whether the keyspace exists. */
    private static boolean hasKeyspace(String keyspace) throws Exception {
        DatabaseDescriptor.clientInitialization();
        SimpleClient client = new SimpleClient(HOST, PORT);
        try {
            client.connect(false);
            ResultMessage result = client.execute("SELECT keyspace_name FROM system_schema.keyspaces WHERE keyspace_name = ?",
                    Collections.singletonList(UTF8Type.instance.decompose(keyspace)), ConsistencyLevel.ONE);
            return ((ResultMessage.Rows) result).result.size() == 1;
        } finally {
            client.close();
        }
    }
}
