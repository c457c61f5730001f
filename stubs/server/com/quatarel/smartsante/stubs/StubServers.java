/*
 * Starts both stand-in servers of stubs/server on 127.0.0.1: the mutual's SOAP web service
 * (MutualWebService) and the opticians search (OpticiansSearch), from stubs/server/data.json.
 * Test code only. From the project's base directory:
 *   mvn -B -o test-compile org.codehaus.mojo:exec-maven-plugin:3.5.0:java -Dexec.classpathScope=test \
 *       -Dexec.mainClass=com.quatarel.smartsante.stubs.StubServers [-Dexec.args="8080 8081"]
 * Arguments: the two ports (default 8080 and 8081; 0 picks free ones). Runs until stopped (Ctrl-C).
 */
package com.quatarel.smartsante.stubs;

import com.google.gson.JsonObject;

import java.io.IOException;

public final class StubServers {
    public final MutualWebService mutual;
    public final OpticiansSearch opticians;

    private StubServers(MutualWebService mutual, OpticiansSearch opticians) {
        this.mutual = mutual;
        this.opticians = opticians;
    }

    /** Starts both on free ports and points the app's Constant URLs at them (for tests). */
    public static StubServers startAndPointApp() throws IOException {
        StubServers servers = start(0, 0);
        servers.mutual.pointApp();
        servers.opticians.pointApp();
        return servers;
    }

    public static StubServers start(int mutualPort, int opticiansPort) throws IOException {
        JsonObject data = StubData.load();
        MutualWebService mutual = new MutualWebService(data);
        OpticiansSearch opticians = new OpticiansSearch(data);
        mutual.start(mutualPort);
        opticians.start(opticiansPort);
        return new StubServers(mutual, opticians);
    }

    public void stop() {
        mutual.stop();
        opticians.stop();
    }

    public static void main(String[] args) throws Exception {
        int mutualPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int opticiansPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        StubServers servers = start(mutualPort, opticiansPort);
        System.out.println("Mutual web service (Constant.WS_URL):   " + servers.mutual.url());
        System.out.println("Opticians search (WS_URL_OPTICIANS_*): " + servers.opticians.url() + OpticiansSearch.PAGE);
        System.out.println("Ctrl-C stops them.");
        Thread.currentThread().join();
    }
}
