package com.milera.hjyketang;

import android.content.Intent;

import com.milera.classroom.CardTemplateServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: runs MainActivity under Robolectric and plays the page. Each line of the file named by
 * -Dcalls is "Service action [JSON array of arguments]"; every reply that the bridge queues for the
 * page, every screen that a plugin starts and every page the web view loads is printed. "wait N" waits N milliseconds for replies.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // The classroom teacher and student apps, as their stand-in control services.
        Page.install("com.rentevio.bdwmzz.student", 260, "com.rentevio.smartclass.student.ExternalControlService",
                new com.rentevio.smartclass.student.ExternalControlService());
        Page.install("com.rentevio.bdwmzz.teacher", 256, "com.rentevio.smartclass.teacher.ExternalControlService",
                new com.rentevio.smartclass.teacher.ExternalControlService());
        // The classroom server that serves answer-card templates, when -Dtemplates=<dir> is given.
        if (System.getProperty("templates") != null) {
            CardTemplateServer server = new CardTemplateServer(new File(System.getProperty("templates")),
                    Integer.getInteger("port", 8090), System.getProperty("ssk", "ssk"));
            System.out.println("card templates at " + server.host());
        }
        Page page = Page.start();
        System.out.println("started " + page.activity.getClass().getName());
        print(page);
        String file = System.getProperty("calls");
        for (String line : file == null ? new String[0]
                : new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+", 3);
            if (parts[0].equals("wait")) {
                long end = System.currentTimeMillis() + Long.parseLong(parts[1]);
                while (System.currentTimeMillis() < end) {
                    print(page);
                    Thread.sleep(50);
                }
            } else {
                System.out.println("> " + line + "  [" + page.execJson(parts[0], parts[1], parts.length > 2 ? parts[2] : "[]") + "]");
            }
            print(page);
        }
        print(page);
    }

    private static String url;

    private static void print(Page page) throws Exception {
        for (Page.Reply reply : page.poll()) {
            System.out.println("< " + reply);
        }
        Intent started;
        while ((started = page.nextStarted()) != null) {
            System.out.println("screen " + started.toUri(0));
        }
        if (!page.webView.getUrl().equals(url)) {
            url = page.webView.getUrl();
            System.out.println("page " + url);
        }
    }
}
