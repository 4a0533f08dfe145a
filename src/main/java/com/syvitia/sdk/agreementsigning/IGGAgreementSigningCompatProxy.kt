package com.syvitia.sdk.agreementsigning

/**
 * Supplies the game and session values that agreement signing sends with its requests.
 */
interface IGGAgreementSigningCompatProxy {
    val gameId: String?

    val accessKey: String?

    val iGGID: String?

    val secretKey: String?
}
