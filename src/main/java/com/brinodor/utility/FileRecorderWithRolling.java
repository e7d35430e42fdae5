/*
 * Writes objects to a sequence of ".bin" files under a records folder, starting a new timestamped
 * file on demand and deleting the oldest matching file when a retention count is reached. The
 * constructor opens the first file. Each writeObject call may first roll to a new file, which
 * closes the current stream, prunes old recordings, builds the new path and opens it. The stored
 * header is then written at the start of that file.
 */
package com.brinodor.utility;

import com.gifork.auxiliary.ConfigurationFile;
import com.gifork.commons.playback.proxies.RecordingProxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Comparator;

public class FileRecorderWithRolling
{
    private static final String RECORDS_FOLDER_BASE = "RecordsBB/";
    private static final int DAY_REC_NUMBER_MINUTE = ConfigurationFile.getIntegerProperties("DAY_REC_NUMBER", 1) * 24 * 60;
    private static final int DELTA_SNAPSHOT_MINUTE = ConfigurationFile.getIntegerProperties("DELTA_SNAPSHOT_MINUTE", 30);
    // Number of recordings that fit in the configured retention window
    private static final int MAX_BACKUP_FILES = DAY_REC_NUMBER_MINUTE / DELTA_SNAPSHOT_MINUTE;

    private String fileCreationPrefix;
    private Path filePath;
    private RecordingProxy outputStream;
    private FileOutputStream fileOutputStream;

    private boolean rollFileBeforeNextRecord = false;
    private Object header = null;

    public FileRecorderWithRolling(String filePrefix)
    {
        this.fileCreationPrefix = filePrefix;
        rollFile();
        try
        {
            createNewFile();
        } catch(IOException e)
        {
            e.printStackTrace();
        }
    }

    private void removeTooOldRecordings()
    {
        File dir = new File(RECORDS_FOLDER_BASE);
        // A folder that is missing is created and left empty, so there is nothing to prune.
        if(!dir.exists())
        {
            dir.mkdirs();
            return;
        }

        File[] files = dir.listFiles((d, name) ->
                name.startsWith(fileCreationPrefix) && name.endsWith(".bin")
        );
        if(files == null || files.length == 0) return;

        // Newest first, so the oldest recording ends up last
        Arrays.sort(files, Comparator.comparingLong(this::getFileCreationTime).reversed());

        System.out.println("File backup num: "+MAX_BACKUP_FILES);
        // The count is taken before the new file is created, and at most one file is deleted per
        // call. For example, 48 existing files drop to 47, then the roll adds one, back to 48.
        if(files.length >= MAX_BACKUP_FILES)
        {
            File oldestFile = files[files.length-1];
            if(oldestFile.delete())
            {
                System.out.println("Eliminato file più vecchio: " + oldestFile.getName());
            } else
            {
                System.out.println("Impossibile eliminare: " + oldestFile.getName());
            }
        }
    }

    private void rollFile()
    {
        removeTooOldRecordings();
        // The timestamp has minute precision, so two rolls in the same minute produce the same
        // file name.
        String timestamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd_HHmm"));
        String fileName = fileCreationPrefix + "_" + timestamp + ".bin";
        filePath = Paths.get(RECORDS_FOLDER_BASE, fileName);
    }

    private long getFileCreationTime(File file)
    {
        try
        {
            BasicFileAttributes attrs = Files.readAttributes(file.toPath(), BasicFileAttributes.class);
            return attrs.creationTime().toMillis();
        } catch(IOException e)
        {
            System.out.println("Impossibile leggere data creazione per: " + file.getName());
            return Long.MAX_VALUE;
        }
    }

    private void createNewFile() throws IOException
    {
        File newFile = filePath.toFile();
        newFile.createNewFile();
        outputStream = new RecordingProxy(newFile);

        System.out.println("Creato nuovo file: " + filePath);
    }

    public void writeObject(Object object) throws IOException
    {
        // A roll is requested by close() or setRollFileBeforeNextRecord(true). It takes effect on
        // the next write, so no empty file is opened when no record follows.
        if(rollFileBeforeNextRecord)
        {
            closeCurrentFile();
            rollFile();
            createNewFile();

            // The header is repeated only in rolled files; the file opened by the constructor
            // never gets it.
            if(header != null)
            {
                outputStream.writeObject(header);
            }

            rollFileBeforeNextRecord = false;
        }

        outputStream.writeObject(object);
        // Flushing after each object keeps every completed record on disk if the process stops.
        outputStream.flush();
    }

    private void closeCurrentFile() throws IOException
    {
        outputStream.close();
        System.out.println("File chiuso.");
    }

    public void close() throws IOException
    {
        closeCurrentFile();
        // A recorder that is closed can still be used: the next writeObject opens a fresh file
        // instead of writing to the closed stream.
        rollFileBeforeNextRecord = true;
    }

    public void setRollFileBeforeNextRecord(boolean rollFileBeforeNextRecord)
    {
        this.rollFileBeforeNextRecord = rollFileBeforeNextRecord;
    }

    public void setHeader(Object header)
    {
        this.header = header;
    }
}
