/*
 * Stand-in for the Wi-Fi ultrasound probe's FTP endpoint (port 21, account linaro/linaro), where
 * the app uploads firmware. Served by Apache FtpServer on 127.0.0.1 (control and passive data),
 * with the probe's upload directory in a temporary folder. Each finished upload is handed to the
 * ProbeServer, which installs it and reports the result on the control channel.
 */
package zalribex.stubs;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ProbeFtpServer {
    public static final String USER = "linaro";
    public static final String PASSWORD = "linaro";

    /** Told of each file that arrived completely. */
    public interface Receiver {
        void onReceived(File file);
    }

    private final Receiver receiver;
    private File directory;
    private FtpServer server;
    private int port;

    public ProbeFtpServer(Receiver receiver) {
        this.receiver = receiver;
    }

    public void start() throws IOException {
        directory = Files.createTempDirectory("probe-ftp").toFile();
        FtpServerFactory serverFactory = new FtpServerFactory();

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setActiveEnabled(false);
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("127.0.0.1");
        listenerFactory.setPort(0);
        listenerFactory.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        serverFactory.addListener("default", listenerFactory.createListener());

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser user = new BaseUser();
        user.setName(USER);
        user.setPassword(PASSWORD);
        user.setHomeDirectory(directory.getAbsolutePath());
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        try {
            userManager.save(user);
        } catch (FtpException e) {
            throw new IOException(e);
        }
        serverFactory.setUserManager(userManager);

        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("probe", new DefaultFtplet() {
            @Override
            public FtpletResult afterCommand(FtpSession session, FtpRequest request, FtpReply reply) throws FtpException, IOException {
                // 226: the data connection closed after the whole file was stored
                if ("STOR".equalsIgnoreCase(request.getCommand()) && reply.getCode() == 226) {
                    String path = session.getFileSystemView().getFile(request.getArgument()).getAbsolutePath();
                    receiver.onReceived(new File(directory, path));
                }
                return FtpletResult.DEFAULT;
            }
        });
        serverFactory.setFtplets(ftplets);

        server = serverFactory.createServer();
        try {
            server.start();
        } catch (FtpException e) {
            throw new IOException(e);
        }
        port = serverFactory.getListener("default").getPort();
    }

    public void stop() {
        if (server == null) {
            return;
        }
        server.stop();
        server = null;
        clean();
        directory.delete();
    }

    public int getPort() {
        return port;
    }

    /** A file in the upload directory (it may not exist). */
    public File file(String name) {
        return new File(directory, name);
    }

    /** Empties the upload directory. */
    public void clean() {
        File[] files = directory == null ? null : directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
