package stubserver;

/** The Me part's endpoints (see StubServer.route). */
class MeApi {

	MeApi(StubServer s) {
	}
}
