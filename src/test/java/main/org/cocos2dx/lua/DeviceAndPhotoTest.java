package main.org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import main.org.cocos2dx.utils.PhotoPicker;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lib.LuaConsole;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndPhotoTest {
    static final byte[] FILE = "\u0089PNG not really an image \u0000\u00ff".getBytes(StandardCharsets.ISO_8859_1);
    final List<String> lua = Cocos2dxLuaJavaBridge.calls;
    final List<String> uploads = new CopyOnWriteArrayList<>();
    volatile int status = 200;
    HttpServer server;
    Activity game;
    File image;

    @Before
    public void open() throws Exception {
        game = LuaConsole.start();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            uploads.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
            byte[] reply = exchange.getRequestURI().getPath().equals("/file") ? FILE : "uploaded".getBytes();
            exchange.sendResponseHeaders(status, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        image = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB), "png", image);
    }

    @After
    public void close() {
        server.stop(0);
        image.delete();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void deviceInfoFromTheDevice() {
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setMacAddress("aa:bb:cc:00:11:22");
        shadowOf(game.getApplicationContext().getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        assertEquals("aa:bb:cc:00:11:22", LuaCall.getMac());
        ShadowBuild.setModel("Pixel 8");
        ShadowBuild.setManufacturer("Google");
        assertEquals("Pixel 8|Google|" + Build.VERSION.RELEASE + "|35", LuaCall.getSystemInfo());
        assertEquals("0", LuaCall.checkEmulator());
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:15/AP3A/1:userdebug/dev-keys");
        assertEquals("1", LuaCall.checkEmulator());
    }

    @Test
    public void downloadSavesTheFileOrAnswersMinusOne() throws Exception {
        File saved = new File(game.getFilesDir(), "images/a.png");
        File missing = new File(game.getFilesDir(), "images/b.png");
        LuaCall.downLoadImage(url("/file"), saved.getPath(), 1);
        LuaConsole.settle();
        status = 404;
        LuaCall.downLoadImage(url("/file"), missing.getPath(), 2);
        LuaConsole.settle();
        assertArrayEquals(FILE, Files.readAllBytes(saved.toPath()));
        assertFalse(missing.exists() || new File(missing.getPath() + ".part").exists());
        assertEquals(List.of(LuaCallTest.answered(1, "1"), LuaCallTest.answered(2, "-1")).stream().flatMap(List::stream).toList(), lua);
    }

    /** Picks the image from the gallery and answers the crop with it. */
    void pickAndCrop(int uid, int luaFunctionId) throws Exception {
        pickAndCrop(uid, luaFunctionId, List.of("data=@" + image));
    }

    /** Answers the crop with these words, or with no Intent at all when they are null. */
    void pickAndCrop(int uid, int luaFunctionId, List<String> cropResult) throws Exception {
        LuaCall.pickImage(url("/upload"), uid, 0, luaFunctionId);
        LuaConsole.settle();
        assertEquals(Intent.ACTION_PICK, LuaConsole.lastForeignIntent().getAction());
        LuaConsole.answer(Activity.RESULT_OK, List.of(Uri.fromFile(image).toString()));
        LuaConsole.settle();
        Intent crop = LuaConsole.lastForeignIntent();
        assertEquals("com.android.camera.action.CROP " + Uri.fromFile(image) + " 150",
                crop.getAction() + " " + crop.getData() + " " + crop.getIntExtra("outputX", 0));
        if (cropResult == null) {
            shadowOf(LuaConsole.top()).receiveResult(crop, Activity.RESULT_OK, null);
        } else {
            LuaConsole.answer(Activity.RESULT_OK, cropResult);
        }
        LuaConsole.settle();
    }

    @Test
    public void croppedPhotoIsUploadedOrAnswersMinusOne() throws Exception {
        pickAndCrop(42, 3);
        assertTrue(uploads.get(0).contains("name=\"mid\"\r\n\r\n42\r\n"));
        assertTrue(uploads.get(0).contains("name=\"type\"\r\n\r\n0\r\n"));
        assertTrue(uploads.get(0).contains("name=\"icon\"; filename=\"42.jpg\""));
        assertEquals(LuaCallTest.answered(3, "uploaded"), lua);
        lua.clear();
        status = 500;
        pickAndCrop(42, 4);
        assertEquals(LuaCallTest.answered(4, "-1"), lua);
        lua.clear();
        pickAndCrop(42, 5, List.of("other=x"));
        pickAndCrop(42, 6, null);
        assertEquals(List.of(LuaCallTest.answered(5, "-1"), LuaCallTest.answered(6, "-1")).stream().flatMap(List::stream).toList(), lua);
    }

    @Test
    public void recreatedWhilePickingKeepsItsPhotoFileAndStartsNoSecondPicker() throws Exception {
        Intent intent = new Intent(game, HeadPhotoEditActivity.class).putExtra("action", 1).putExtra("uploadUrl", url("/upload"));
        ActivityController<HeadPhotoEditActivity> controller = Robolectric.buildActivity(HeadPhotoEditActivity.class, intent).setup();
        File photoFile = controller.get().photoFile;
        assertEquals(Intent.ACTION_PICK, shadowOf(controller.get()).getNextStartedActivity().getAction());
        Thread.sleep(1000);
        controller.recreate();
        assertEquals(photoFile, controller.get().photoFile);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    void pickOfOtherType(int luaFunctionId) throws Exception {
        LuaCall.pickImage(url("/upload"), 43, 2, luaFunctionId);
        LuaConsole.settle();
        LuaConsole.answer(Activity.RESULT_OK, List.of(Uri.fromFile(image).toString()));
        LuaConsole.settle();
    }

    @Test
    public void pickedPhotoOfOtherTypeGoesBackToGameAndIsUploaded() throws Exception {
        pickOfOtherType(5);
        assertTrue(uploads.get(0).contains("name=\"mid\"\r\n\r\n43\r\n"));
        assertTrue(uploads.get(0).contains("name=\"type\"\r\n\r\n2\r\n"));
        assertEquals(LuaCallTest.answered(5, "uploaded"), lua);
        lua.clear();
        // Random black and white pixels stay above 60 KB even at JPEG quality 0.
        BufferedImage noise = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int i = 0; i < 600 * 600; i++) {
            noise.setRGB(i % 600, i / 600, random.nextBoolean() ? 0xffffff : 0);
        }
        ImageIO.write(noise, "png", image);
        pickOfOtherType(6);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.writeString(image.toPath(), "not an image");
        pickOfOtherType(7);
        assertEquals(List.of(LuaCallTest.answered(6, "uploaded"), LuaCallTest.answered(7, "-1")).stream().flatMap(List::stream).toList(), lua);
    }

    @Test
    public void busyPickerAnswersTwo() throws Exception {
        PhotoPicker.isPickerBusy = true;
        LuaCall.pickImage(url("/upload"), 44, 0, 6);
        LuaConsole.settle();
        PhotoPicker.isPickerBusy = false;
        assertEquals(LuaCallTest.answered(6, "2"), lua);
    }
}
