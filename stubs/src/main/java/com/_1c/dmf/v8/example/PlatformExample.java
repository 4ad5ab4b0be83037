/*
 * Stand-in for the database platform that loads the library: it creates the Files table in an
 * in-memory H2 database, stores the two model files given as the first two arguments there
 * (raw deflate; in two parts, the second inserted first, when the last argument is "parts"),
 * builds the injector from DmfModule with the stand-in collaborators and calls prepareMigration,
 * executeMigration and then commitMigration, deleteDeprecatedObjects or revertMigration as the
 * third argument (commit, delete or revert) says. After each call it prints what the call
 * returned, the rows of Files and the inflated bytes of each file that the library wrote.
 */
package com._1c.dmf.v8.example;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.common.locale.LocaleOptions;
import com._1c.dmf.comparator.ModelComparator;
import com._1c.dmf.migrationbuilder.MigrationBuilder;
import com._1c.dmf.migrator.Migrator;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com._1c.dmf.sqlframework.JdbcSqlDataSource;
import com._1c.dmf.v8.integration.IDmfService;
import com._1c.dmf.v8.internal.integration.Arguments;
import com._1c.dmf.v8.internal.integration.DmfModule;
import com.google.inject.Guice;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * Example that plays the platform's part.
 */
public final class PlatformExample {
    private PlatformExample() {
    }

    public static void main(final String[] args) throws IOException, SQLException {
        boolean parts = args.length > 3 && args[3].equals("parts");
        JdbcSqlDataSource dataSource =
                new JdbcSqlDataSource("jdbc:h2:mem:example;MODE=PostgreSQL;DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.openConnection()) {
            createFilesTable(connection, parts);
            storeFile(connection, Arguments.OLD_MODEL_FILE_NAME, Files.readAllBytes(Path.of(args[0])), parts);
            storeFile(connection, Arguments.NEW_MODEL_FILE_NAME, Files.readAllBytes(Path.of(args[1])), parts);
        }
        IDmfService service = createService();

        boolean prepared = service.prepareMigration(dataSource, DatabaseType.POSTGRESQL, new LocaleOptions());
        report("prepareMigration returned " + prepared, dataSource, parts);
        service.executeMigration(dataSource);
        report("executeMigration returned", dataSource, parts);
        Consumer<ISqlDataSource> finish = switch (args[2]) {
            case "commit" -> service::commitMigration;
            case "delete" -> service::deleteDeprecatedObjects;
            case "revert" -> service::revertMigration;
            default -> throw new IllegalArgumentException("the third argument must be commit, delete or revert");
        };
        finish.accept(dataSource);
        report(args[2] + " returned", dataSource, parts);
    }

    /**
     * Builds the service as the platform does, with the stand-in collaborators.
     */
    public static IDmfService createService() {
        return Guice.createInjector(new DmfModule(new ModelComparator(), new MigrationBuilder(), new Migrator(),
                new XmlConfigurationModelParser())).getInstance(IDmfService.class);
    }

    /**
     * Creates the Files table, with the PartNo column if the files are stored in parts.
     */
    public static void createFilesTable(final Connection connection, final boolean parts) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE Files (FileName VARCHAR(100), Creation TIMESTAMP, Modified TIMESTAMP, "
                    + "Attributes INT, DataSize INT, BinaryData VARBINARY" + (parts ? ", PartNo INT)" : ")"));
        }
    }

    /**
     * Stores a file compressed with raw deflate, in two parts if asked: the second part first.
     */
    public static void storeFile(final Connection connection, final String fileName, final byte[] data,
                                 final boolean parts) throws IOException, SQLException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(buffer,
                new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            out.write(data);
        }
        byte[] deflated = buffer.toByteArray();
        if (parts) {
            int half = deflated.length / 2;
            insertRow(connection, fileName, Arrays.copyOfRange(deflated, half, deflated.length), 1);
            insertRow(connection, fileName, Arrays.copyOfRange(deflated, 0, half), 0);
        } else {
            insertRow(connection, fileName, deflated, null);
        }
    }

    private static void insertRow(final Connection connection, final String fileName, final byte[] data,
                                  final Integer partNo) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO Files (FileName, Creation, Modified, Attributes, DataSize, BinaryData"
                        + (partNo == null ? ") VALUES (?, ?, ?, ?, ?, ?)" : ", PartNo) VALUES (?, ?, ?, ?, ?, ?, ?)"))) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            statement.setString(1, fileName);
            statement.setTimestamp(2, now);
            statement.setTimestamp(3, now);
            statement.setInt(4, 0);
            statement.setInt(5, data.length);
            statement.setBytes(6, data);
            if (partNo != null) {
                statement.setInt(7, partNo);
            }
            statement.executeUpdate();
        }
    }

    /**
     * Returns the bytes of a file stored with raw deflate.
     */
    public static byte[] inflate(final byte[] data) throws IOException {
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true))) {
            return in.readAllBytes();
        }
    }

    /**
     * Prints what a call returned, the rows of Files and the inflated bytes of each file that the
     * library wrote, unprintable ones shown as '.'.
     */
    private static void report(final String result, final JdbcSqlDataSource dataSource, final boolean parts)
            throws SQLException, IOException {
        System.out.println(result);
        try (Connection connection = dataSource.openConnection();
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("SELECT * FROM Files ORDER BY FileName"
                     + (parts ? ", PartNo" : ""))) {
            while (rows.next()) {
                String fileName = rows.getString("FileName");
                System.out.println("  " + fileName + (parts ? " part " + rows.getInt("PartNo") : "")
                        + " size " + rows.getInt("DataSize"));
                if (!fileName.equals(Arguments.OLD_MODEL_FILE_NAME) && !fileName.equals(Arguments.NEW_MODEL_FILE_NAME)) {
                    StringBuilder text = new StringBuilder();
                    for (byte b : inflate(rows.getBytes("BinaryData"))) {
                        text.append(b >= ' ' && b < 127 ? (char) b : '.');
                    }
                    System.out.println("    " + text);
                }
            }
        }
    }
}
