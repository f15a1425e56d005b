package stubserver;

/** The Video part's endpoints (see StubServer.route). */
class VideoApi {

	VideoApi(StubServer s) {
	}
}
