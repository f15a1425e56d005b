package stubserver;

/** The Ecode part's endpoints (see StubServer.route). */
class EcodeApi {

	EcodeApi(StubServer s) {
	}
}
