/*
 * Lists playback failures, each with a Portuguese message that Player shows in an alert when no
 * event listener is set.
 */
package com.selvoro.player;

public enum Error {
    /**
     * GEOBLOCKING, AUTHENTICATION_REQUIRED and DEVICE_UNAUTHORIZED are chosen from the code field
     * of a 403 hash response.
     */
    AUTHENTICATION_REQUIRED("Conteúdo disponível somente para assinantes."),
    DEVICE_UNAUTHORIZED("Conteúdo disponível somente para dispositivos cadastrados."),
    GEOBLOCKING("O vídeo não pode ser exibido nessa região"),
    SIMULTANEOUS_ACCESS("Já existe um assinante assistindo aos vídeos com este login e senha. Verifique se você não está acessando o vídeo em mais de um dispositivo."),
    PLAYBACK_FAILED("Não foi possível exibir o vídeo"),
    UNSUPPORTED_MEDIA("Formato de vídeo não suportado neste dispositivo"),
    VIDEO_NOT_FOUND("Vídeo não encontrado");

    public final String message;

    private Error(String message) {
        this.message = message;
    }
}
