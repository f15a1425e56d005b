package stubserver;

/** The Home part's endpoints (see StubServer.route). */
class HomeApi {

	HomeApi(StubServer s) {
	}
}
