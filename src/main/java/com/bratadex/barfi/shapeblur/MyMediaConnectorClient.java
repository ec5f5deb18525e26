package com.bratadex.barfi.shapeblur;

import android.media.MediaScannerConnection;
import android.net.Uri;

// Has the media scanner add a saved picture to the gallery, then lets the connection go
public class MyMediaConnectorClient implements MediaScannerConnection.MediaScannerConnectionClient {
	
	private final String path;
	private MediaScannerConnection scanner;
	
	public MyMediaConnectorClient(String path) {
		this.path = path;
	}
	
	public void setScanner(MediaScannerConnection scanner) {
		this.scanner = scanner;
	}
	
	@Override
	public void onMediaScannerConnected() {
		scanner.scanFile(path, null);
	}
	
	@Override
	public void onScanCompleted(String path, Uri uri) {
		scanner.disconnect();
	}
}
